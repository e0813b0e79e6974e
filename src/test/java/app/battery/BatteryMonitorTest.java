/*
 * Exercises BatteryMonitor in two ways: as the app started it, found through its registered
 * BatteryReceiver, and as fresh instances that tests build with a Reporter listener. Battery
 * intents go straight to BatteryReceiver.onReceive, and activity lifecycles come from Robolectric
 * controllers. Touches pass through the window callback that the monitor wraps, and frame timings
 * go straight to SmoothTracker.analyzeFrameTimes. Upload tests point log_url at a local
 * MockWebServer and wait with DataWingsTest.uploadUntil. Tests that change static MonitorConfig
 * fields restore them in finally blocks, because those fields outlive a test.
 */
package app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.config2.DynamicConfig;
import app.perf.PerfEventReporter;

import com.uc.datawings.DataWingsTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

/** The battery and performance monitor: started on the app, it follows activities and battery broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    /**
     * Gives the screen a content view, so layout and touch handling have a view to work on.
     */
    public static class PageActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }
    }

    /** Keeps what the monitor hands its listener, as "event:detail". */
    static class Reporter extends PerfEventReporter {
        /**
         * Keeps only event and detail; the state, page and extra arguments are dropped.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onPageEvent(BatteryMonitor.MonitorState monitorState, String page, String event, String detail, String extra) {
            events.add(event + ":" + detail);
        }
    }

    /**
     * Builds a battery-changed intent carrying level, status and health extras.
     */
    static Intent battery(int level, int status, int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_HEALTH, health);
    }

    /** The monitor the app started, found through its battery receiver. */
    static BatteryMonitor appMonitor() {
        // Scans the app's registered receivers for the BatteryReceiver and returns its monitor. It
        // returns null when none is registered, and the tests that use the result then fail.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof BatteryReceiver) {
                return ((BatteryReceiver) registered.broadcastReceiver).mon;
            }
        }
        return null;
    }

    /**
     * The monitor the app started (no test makes it): a screen and a battery broadcast reach it, and
     * the screen's load report goes through PerfEventReporter's upload to the log server.
     */
    @Test
    public void theMonitorTheAppStartedFollowsAScreenAndTheBatteryAndUploadsItsLoadReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BatteryMonitor monitor = appMonitor();
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            // Set before renew and before the screen is built, so the load report is uploaded to
            // this server.
            DynamicConfig.Companion.set("log_url", server.url("/wa").toString());
            DataWingsTest.renew();
            ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PageActivity.class.getName(), monitor.activityName);
            assertEquals(page.get(), monitor.monitoredTarget);

            // This broadcast goes through the app's real registration, unlike the direct onReceive
            // calls elsewhere, so the main looper has to idle before the level is read.
            app.sendBroadcast(battery(12, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(12, monitor.state.batteryInfo.batteryPercent);

            // Pausing and stopping the screen puts the monitor in the background and ends the load
            // timing, which leads to the activity_load upload.
            page.pause().stop();
            assertTrue(monitor.state.isInBackGround);
            assertTrue(monitor.currentActivity.loadTime > 0);
            // uploadUntil returns an upload body containing the marker. Fields in it appear as
            // backquote-delimited key=value pairs.
            String body = DataWingsTest.uploadUntil(server, "`ev_ac=activity_load`");
            assertTrue(body, body.contains("`ev_ac=activity_load`") && body.contains("`ev_ct=perf`"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void batteryBroadcastsWarnOfALowLevelAndReportNewChargingAndOverheatStates() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryMonitor monitor = new BatteryMonitor(app);
        Reporter reporter = new Reporter();
        monitor.listeners.add(reporter);
        BatteryReceiver receiver = new BatteryReceiver(monitor);

        // Level 50 is not low and charging is a new state, so the only event is 41.
        receiver.onReceive(app, battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        assertEquals(List.of("41:电池充电中!"), reporter.events);
        reporter.events.clear();
        // Level 15 while discharging and overheated gives events 40, 41 and 42, in that order.
        receiver.onReceive(app, battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        assertEquals(List.of("40:电池电量低!", "41:电池未充电!", "42:电池过热!"), reporter.events);
        reporter.events.clear();
        // The warning is given once while the level stays low; nothing else changed.
        receiver.onReceive(app, battery(14, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        receiver.onReceive(app, battery(13, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        assertEquals(List.of(), reporter.events);
        assertTrue(monitor.lowBatteryWarned);
        // A full battery is not reported, and other broadcasts only stamp the time.
        receiver.onReceive(app, battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_GOOD));
        assertFalse(monitor.lowBatteryWarned);
        receiver.onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(List.of(), reporter.events);
        // initialLevel keeps the first broadcast's level, 50, while later broadcasts only update
        // batteryInfo.
        assertEquals(50, monitor.initialLevel);
        assertEquals(100, monitor.state.batteryInfo.batteryPercent);
        assertEquals(BatteryManager.BATTERY_STATUS_FULL, monitor.state.batteryInfo.batteryStatus);
    }

    @Test
    public void flingFramesAreCutIntoSegmentsAndOnlySlowOnesAreKept() {
        SmoothTracker tracker = new BatteryMonitor(RuntimeEnvironment.getApplication()).touchTracker;
        // A segment opens on a frame of 33.4 ms or more: 5 frames in 100 ms give 50 fps, kept.
        tracker.analyzeFrameTimes(new float[] {16, 40, 15, 15, 15, 15, 10, 0}, 40, 900);
        assertEquals(List.of(50), tracker.fpsValues);
        assertEquals(100, tracker.totalSmoothDuration);
        assertEquals(900, tracker.totalLayoutTimes);
        assertEquals(1, tracker.smoothSessionCount);
        // 6 frames in 100 ms give 60 fps: dropped, and the session is not counted.
        tracker.analyzeFrameTimes(new float[] {40, 12, 12, 12, 12, 12, 5, 0}, 40, 900);
        assertEquals(List.of(50), tracker.fpsValues);
        assertEquals(1, tracker.smoothSessionCount);
        // The 0 end marker closes an open segment: 3 frames in 70 ms give 43 fps.
        tracker.analyzeFrameTimes(new float[] {40, 30, 0, 50, 50}, 60, 500);
        assertEquals(List.of(50, 43), tracker.fpsValues);
        assertEquals(2, tracker.smoothSessionCount);
        // maxViewDepthSeen is 60 after the call that passed 60, the largest second argument so
        // far.
        assertEquals(60, tracker.maxViewDepthSeen);
    }

    @Test
    public void launchIsTimedOnlyWhenTheActivitiesComeInTheConfiguredOrder() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // One round configures PageActivity as the first activity, and the other uses a name
            // no activity has. Only the matching round should time a launch, set the home activity
            // and mark a cold start.
            for (String first : new String[] {PageActivity.class.getName(), "app.Other"}) {
                // Every static matching field is reset each round, so the first round's match
                // cannot carry into the second.
                MonitorConfig.activityNames = new String[] {first};
                MonitorConfig.activityCount = 1;
                MonitorConfig.activityMatched = new boolean[1];
                MonitorConfig.allMatched = false;
                MonitorConfig.appStartTime = -1;
                BatteryMonitor monitor = new BatteryMonitor(app);
                // The callbacks are registered only around create, so this monitor sees just this
                // activity and leaves no callbacks behind for later tests.
                app.registerActivityLifecycleCallbacks(monitor.activityMonitor);
                Activity activity = Robolectric.buildActivity(PageActivity.class).create().get();
                app.unregisterActivityLifecycleCallbacks(monitor.activityMonitor);

                boolean matched = first.equals(PageActivity.class.getName());
                assertEquals(matched, MonitorConfig.allMatched);
                assertEquals(matched ? 1 : 0, monitor.monitorData.launchTimes.size());
                assertEquals(matched, monitor.state.mHomeActivity != null && monitor.state.mHomeActivity.get() == activity);
                assertEquals(matched, monitor.coldStart);
            }
        } finally {
            // Restores empty configuration, so the app's own monitor in later tests matches
            // nothing.
            MonitorConfig.activityNames = new String[0];
            MonitorConfig.activityCount = 0;
            MonitorConfig.activityMatched = new boolean[0];
            MonitorConfig.allMatched = false;
        }
    }

    @Test
    public void visitsBeyondTheLimitAreFlaggedForDiscard() {
        Application app = RuntimeEnvironment.getApplication();
        // maxVisitCount is static, so the old value is saved here and restored in finally.
        int limit = MonitorConfig.maxVisitCount;
        MonitorConfig.maxVisitCount = 1;
        try {
            BatteryMonitor monitor = new BatteryMonitor(app);
            app.registerActivityLifecycleCallbacks(monitor.activityMonitor);
            ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class).setup();
            page.pause();
            assertFalse(monitor.currentActivity.statisticsDiscard);
            // The second resume makes the visit count 2, over the limit of 1. The visit it starts
            // is the one flagged for discard, while the first visit was not.
            page.resume().pause();
            assertTrue(monitor.currentActivity.statisticsDiscard);
            assertEquals(Integer.valueOf(2), monitor.activityCounts.get(PageActivity.class.getName()));
        } finally {
            MonitorConfig.maxVisitCount = limit;
        }
    }

    static void drag(Window.Callback window, float fromY, float toY) {
        // Sends a down event, four moves at 10 ms steps that each cover a quarter of the distance,
        // and an up at 50 ms, all with the same down time.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void aLongDragStartsTheFlingMeasurementInItsDirectionAndAShortOneCountsAsATap() {
        BatteryMonitor monitor = appMonitor();
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        Window.Callback window = activity.getWindow().getCallback();
        // The monitor has replaced the window callback with its wrapper, which is how these touch
        // events reach it.
        assertTrue(window instanceof ActivityLifecycleMonitor.WindowCallbackWrapper);

        // A 20-pixel drag only marks scrolling. The 300-pixel upward drag below starts the fling
        // measurement with direction U. Both gestures are counted as touches, which gives
        // touchCount 2.
        drag(window, 400, 380);
        assertTrue(monitor.activityMonitor.scrolling);
        assertFalse(monitor.touchTracker.isSmoothing);

        drag(window, 400, 100);
        assertEquals("U", monitor.activityMonitor.flingDirection);
        assertTrue(monitor.touchTracker.isSmoothing);
        assertTrue(monitor.state.isFlingMode);
        assertEquals(2, monitor.touchTracker.touchCount);
    }

    /** A drag that the screen drew along with and that passed the report checks reaches the log server. */
    @Test
    public void aDrawnDragIsReportedAsSmoothData() throws Exception {
        BatteryMonitor monitor = appMonitor();
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            DynamicConfig.Companion.set("log_url", server.url("/wa").toString());
            DataWingsTest.renew();
            PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
            Window.Callback window = activity.getWindow().getCallback();
            View content = activity.findViewById(android.R.id.content);
            // Frames come every 16 ms of the clock, as on a device, while the finger moves.
            ShadowChoreographer.setPaused(true);
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
            long down = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int i = 1; i <= 4; i++) {
                content.requestLayout();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, 400 - 75 * i, 0));
            }
            // At least three frames were counted while the finger moved.
            assertTrue(monitor.touchTracker.lastFrameCount >= 3);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
            // The whole drag, down to up, counts as one step.
            assertEquals(1, monitor.touchTracker.dragStepCount);
            String body = DataWingsTest.uploadUntil(server, "`ev_ac=activity_smooth`");
            assertTrue(body, body.contains("`ev_ac=activity_smooth`") && body.contains("`FpsType=Drag`"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void idleHandlerChecksAgainUntilTheMainThreadIdledForASecondAndThenReportsOnce() {
        BatteryMonitor monitor = new BatteryMonitor(RuntimeEnvironment.getApplication());
        Reporter reporter = new Reporter();
        monitor.listeners.add(reporter);
        // PendingCheck is an inner class, so it is built through the monitor. It and messageQueue
        // are set by hand because this monitor was never started.
        monitor.mHandler = monitor.new PendingCheck();
        monitor.messageQueue = Looper.myQueue();
        // With no page watched it stays installed and measures nothing.
        assertTrue(monitor.idleHandler.queueIdle());
        assertEquals(0, monitor.idleNotifyCount);

        monitor.monitoredTarget = "page";
        // Once a page is watched, the first idle records firstIdleTime equal to useTime, posts
        // check message 1 and asks to be removed.
        assertFalse(monitor.idleHandler.queueIdle());
        assertEquals(monitor.useTime, monitor.firstIdleTime);
        assertTrue(monitor.mHandler.hasMessages(1));

        long start = monitor.useTime;
        // Moves useTime back by 400 ms and firstIdleTime back by 1600 ms, so the main thread looks
        // idle for more than a second.
        monitor.useTime = start - 400;
        monitor.firstIdleTime = start - 1600;
        assertFalse(monitor.idleHandler.queueIdle());
        // Both times drop by thresholdA (200 ms); the check message is withdrawn.
        assertEquals(start - 1800, monitor.firstIdleTime);
        // The block time it keeps is at least the 400 ms gap between the two backdated times.
        assertTrue(monitor.maxBlockIdleTime >= 400);
        assertFalse(monitor.mHandler.hasMessages(1));
        assertEquals(1, reporter.events.stream().filter(e -> e.startsWith("idle:")).count());
        // A further idle reports nothing new, and the handler stays installed.
        assertTrue(monitor.idleHandler.queueIdle());
        assertEquals(1, reporter.events.size());
    }
}
