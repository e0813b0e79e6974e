package app.attr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.attr.core2.HandlerDispatcher;
import app.attribution.AttrCallback;
import app.attribution.AttrReporter;
import app.prefs2.AppPreferences;

import com.alvoro.attr.sdk.AttrTracker;
import com.alvoro.attr.sdk.util.WsgUtils;
import com.ut.mini.UTAnalytics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AttrTrackerTest {
    final MockWebServer server = new MockWebServer();
    final List<String> paths = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Job 7, 8: the SDK waits for the first screen, asks its config, then activates; the app keeps the channel. */
    @Test
    public void installActivationAfterTheFirstScreenStoresTheChannel() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                synchronized (paths) {
                    paths.add(path);
                }
                if (path.equals("/api/attr/config/query")) {
                    return new MockResponse().setBody("{\"result_code\":\"SUCC\",\"data\":{\"part_attribution.first_wait_time\":2}}");
                }
                if (path.equals("/api/attr/active_data/submit")) {
                    return new MockResponse().setBody("{\"result_code\":\"SUCC\",\"data\":{\"is_attr_success\":true,"
                            + "\"pub\":\"fb\",\"subpub\":\"ad1\",\"attr_type\":\"gp\"}}");
                }
                return new MockResponse().setBody("{\"result_code\":\"SUCC\"}");
            }
        });
        server.start();
        AttrTracker.setHost("http://127.0.0.1:" + server.getPort());
        UTAnalytics.sentHits.clear();

        AttrTracker.init(RuntimeEnvironment.getApplication(), "utdid-1", WsgUtils.WSG_VERSION_3, "app-key", 1, "secret", null,
                new AttrCallback(new AttrReporter(), "gp_channel"));
        // Nothing is sent before a screen starts.
        shadowOf(HandlerDispatcher.Holder.INSTANCE.logThread.getLooper()).idle();
        assertEquals(0, server.getRequestCount());

        Robolectric.buildActivity(Activity.class).setup();
        long end = System.currentTimeMillis() + 15000;
        while (AppPreferences.getString("1b837a3e7ddd1b102d4173931866537f").isEmpty()) {
            assertTrue("no activation", System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            shadowOf(HandlerDispatcher.Holder.INSTANCE.logThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("fb#ad1", AppPreferences.getString("1b837a3e7ddd1b102d4173931866537f"));
        synchronized (paths) {
            assertTrue(paths.toString(), paths.indexOf("/api/attr/config/query") < paths.indexOf("/api/attr/active_data/submit"));
        }
        RecordedRequest first = server.takeRequest();
        assertEquals("app-key", first.getRequestUrl().queryParameter("app_id"));
        Map<String, String> hit = UTAnalytics.sentHits.get(UTAnalytics.sentHits.size() - 1);
        assertEquals("1", hit.get("ret"));
        assertEquals("gp_channel", hit.get("or_ch"));
        assertEquals("fb", hit.get("ret_pub"));
    }
}
