/*
 * Checks how the scheduler's upload interval follows connectivity and config values: when
 * connected it uses "fu" seconds, or else the default interval raised to at least 30 s; offline it
 * uses "bu" seconds, or else five minutes.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.analytics.ipc.AnalyticsImpl;
import app.analytics.ipc.core.config.ConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The analytics upload interval by network state and the service's settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateSchedulerTest {
    @After
    public void tearDown() {
        // Config values live in a shared instance, so they are cleared after the test.
        ConfigManager.getInstance().values.clear();
    }

    @Test
    public void theIntervalFollowsTheNetworkStateAndItsSettings() {
        Context app = RuntimeEnvironment.getApplication();
        new AnalyticsImpl(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        UpdateScheduler scheduler = new UpdateScheduler();
        scheduler.setPolicy(UpdatePolicy.INTERVAL);

        // Connected: "fu" seconds, else the default interval, at least 30 s.
        scheduler.defaultIntervalMs = 12000L;
        // A 12000 ms default is below the floor, so 30000 ms comes back.
        assertEquals(30000L, scheduler.computeInterval());
        scheduler.defaultIntervalMs = 90000L;
        assertEquals(90000L, scheduler.computeInterval());
        ConfigManager.getInstance().values.put("fu", "10");
        // An "fu" of 10 gives 10 x 1000 = 10000 ms, below the 30 s floor that applied to the
        // default.
        assertEquals(10000L, scheduler.computeInterval());

        // Without a network: "bu" seconds, else five minutes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the interval falls back to 300000 ms, five minutes.
        assertEquals(300000L, scheduler.computeInterval());
        ConfigManager.getInstance().values.put("bu", "45");
        assertEquals(45000L, scheduler.computeInterval());
    }
}
