package app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import app.perf.PerfEventReporter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The battery and performance monitor: started on the app, it follows activities and battery broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    public static class PageActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }
    }

    /** Keeps what the monitor hands its listener, as "event:detail". */
    static class Reporter extends PerfEventReporter {
        final List<String> events = new ArrayList<>();

        @Override
        public void onPageEvent(BatteryMonitor.MonitorState monitorState, String page, String event, String detail, String extra) {
            events.add(event + ":" + detail);
        }
    }

    static Intent battery(int level, int status, int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_HEALTH, health);
    }

    @Test
    public void monitorStartedOnTheAppFollowsAnActivityAndTheBattery() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryMonitor monitor = new BatteryMonitor(app);
        Reporter reporter = new Reporter();
        monitor.listeners.add(reporter);
        app.registerActivityLifecycleCallbacks(monitor.activityMonitor);
        app.registerReceiver(new BatteryReceiver(monitor), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        ActivityController<PageActivity> page = Robolectric.buildActivity(PageActivity.class).setup();
        // The idle handler takes the page as idle once the main thread has idled for a second (of
        // the monotonic clock).
        long end = System.nanoTime() + 10_000_000_000L;
        while (!monitor.idleReported && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(reporter.events.toString(), reporter.events.containsAll(List.of("lifecycle:1", "lifecycle:2", "lifecycle:3")));
        assertEquals(PageActivity.class.getName(), monitor.activityName);
        assertTrue(reporter.events.toString(), reporter.events.stream().anyMatch(e -> e.startsWith("idle:")));

        app.sendBroadcast(battery(12, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reporter.events.toString(), reporter.events.containsAll(List.of("40:电池电量低!", "41:电池未充电!")));
        assertEquals(12, monitor.state.batteryInfo.batteryPercent);

        page.pause().stop();
        assertTrue(reporter.events.toString(), reporter.events.containsAll(List.of("lifecycle:4", "lifecycle:5")));
        assertTrue(monitor.state.isInBackGround);
        assertTrue(monitor.currentActivity.loadTime > 0);
    }
}
