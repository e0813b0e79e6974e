/*
 * Drives one experiment sync against a loopback server whose first reply carries a nonzero meta
 * code and whose second carries a successful payload, then checks that a connectivity broadcast
 * makes the network monitor resend the same request. The manager's loader is the monitor whose
 * state moves to FAIL and then SUCCESS. Its syncing flag must be clear before the broadcast, so
 * the steps run in order: sync, wait for FAIL, wait for the sync to end, broadcast, drain the main
 * looper.
 */
package app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.params.CommonParams;

import java.util.concurrent.TimeUnit;

import lib.app.spacex.ExperimentManager;
import lib.app.spacex.SpacexConfig;
import lib.app.spacex.log.config.ConfigHolder;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The experiment sync over HttpURLConnection, retried by the network monitor once it failed. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentSyncRetryTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own server and queued
     * replies never carry over.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls the state field every 5 ms for up to 10 seconds and then asserts, so a state that
     * never arrives fails with the last seen value instead of hanging.
     */
    private static void awaitState(NetworkMonitor monitor, NetworkMonitor.ConnectState state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (monitor.state != state && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(state, monitor.state);
    }

    @Test
    public void aFailedSyncIsRetriedWhenTheNetworkComesBack() throws Exception {
        // Replies are served in order: this one, with code 1, turns the first sync into a failure,
        // and the next one answers the retry.
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"code\":1,\"message\":\"busy\"}}"));
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"code\":0,\"message\":\"ok\"},\"data\":{\"abId\":\"ab-1\",\"experiments\":[]}}"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        SpacexConfig config = new SpacexConfig();
        config.mHost = server.url("/").toString();
        config.expConfig = ConfigHolder.StoreHolder.mInstance.config;
        ExperimentManager manager = new ExperimentManager(app, config);

        manager.syncExperiments(new CommonParams().buildParams());
        RecordedRequest first = server.takeRequest(10, TimeUnit.SECONDS);
        awaitState(manager.loader, NetworkMonitor.ConnectState.FAIL);
        // the failed sync records its outcome before it ends; the network comes back after that
        com.uc.vidchat.Await.until("the failed sync ended", () -> !manager.syncing.get());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the queued broadcast delivery that starts the retry; without
        // it the takeRequest below waits its full 10 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        RecordedRequest retry = server.takeRequest(10, TimeUnit.SECONDS);

        assertNotNull(retry);
        assertTrue(first.getPath(), first.getPath().startsWith("/bts?"));
        // The retry repeats the exact path and query of the first request, so it resends the same
        // parameters rather than building new ones.
        assertEquals(first.getPath(), retry.getPath());
        awaitState(manager.loader, NetworkMonitor.ConnectState.SUCCESS);
    }
}
