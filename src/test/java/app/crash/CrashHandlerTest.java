/*
 * Drives the default uncaught exception handler, which the app's start installs. It checks what a
 * crash does at once: finishing open activities and scheduling a relaunch through AlarmManager. It
 * also checks what CrashReporter.init reports about the previous run on the next start. The
 * restart flag is on only around the crash call and is switched off in finally, so crashes in
 * other tests schedule nothing.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** An uncaught exception closes the open screens and, when asked, schedules the relaunch. */
    @Test
    public void uncaughtExceptionClosesTheScreensAndSchedulesTheRelaunch() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CrashHandler.INSTANCE.setRestartEnabled(true);
        // The relaunch alarm is set 500 ms out.
        CrashHandler.INSTANCE.setRestartDelay(500L);
        try {
            // The app's start set the handler (the crash reporter's hands on to it).
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            CrashHandler.INSTANCE.setRestartEnabled(false);
        }

        assertTrue(activity.isFinishing());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent must open the package's launcher activity, the same component
        // a tap on the launcher icon starts.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(alarm.operation).getSavedIntent().getComponent());
    }

    /** The next start tells how the last run ended: a crash is fatal, the app's own exit is not, a kill is neither. */
    @Test
    public void nextStartTellsHowTheLastRunEnded() {
        Application app = RuntimeEnvironment.getApplication();
        // Before any crash in this test, the last exit reads as not fatal.
        assertFalse(CrashReporter.isLastExitFatal());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // init reads how the previous run ended, so each init call stands for a new start.
        CrashReporter.init(app);
        assertTrue(CrashReporter.isLastExitFatal());
        assertFalse(CrashReporter.isLastExitAnr());

        // exitApp with zero delay records the app's own exit; the next init reports type 1.
        CrashHandler.INSTANCE.exitApp(0L);
        CrashReporter.init(app);
        assertFalse(CrashReporter.isLastExitFatal());
        assertEquals(1, CrashReporter.getCrashApi().getLastExitType());

        // A third init with no crash or exitApp in between reports type 4, which counts as neither
        // fatal nor ANR.
        CrashReporter.init(app);
        assertEquals(4, CrashReporter.getCrashApi().getLastExitType());
        assertFalse(CrashReporter.isLastExitFatal() || CrashReporter.isLastExitAnr());
    }
}
