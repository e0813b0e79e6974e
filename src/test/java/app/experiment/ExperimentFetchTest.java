/*
 * Checks that starting the experiment SDK and refreshing triggered experiments sends a request to
 * a local MockWebServer and keeps only experiments that are still running. setUp points both the
 * dynamic config key and the SDK environment's host at the server before the test calls initSdk,
 * so the SDK's request lands there; the reply is enqueued before the calls that trigger it.
 */
package app.experiment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.uc.vidchat.Await.until;

import app.config2.DynamicConfig;

import java.util.concurrent.TimeUnit;

import lib.app.spacex.SpacexEnv;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentFetchTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        String host = server.url("/").toString();
        DynamicConfig.Companion.set(SpaceXConstants.getSdkHostKey(), host);
        // The SDK copies the host once, when it starts; an earlier start in this JVM kept another.
        SpacexEnv.getInstance().mHost = host;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void launchStartAndRefreshAskTheExperimentServerOfTheSettings() throws Exception {
        String scenario = SpaceXConstants.getScenarioIdPrimary();
        long now = System.currentTimeMillis();
        // One reply lists two experiments for the same scenario: id 7 ends an hour from now with
        // feed_style grid, and id 8 ended an hour ago with feed_style list and an extra key old.
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"code\":0,\"message\":\"ok\"},\"data\":{\"abId\":\"ab-9\","
                + "\"experiments\":["
                + "{\"id\":7,\"scenarioId\":\"" + scenario + "\",\"beginTime\":0,\"endTime\":" + (now + 3600000)
                + ",\"experimentBucket\":{\"bucketId\":\"b1\",\"params\":{\"feed_style\":\"grid\"}}},"
                // ended an hour ago: its bucket must not count
                + "{\"id\":8,\"scenarioId\":\"" + scenario + "\",\"beginTime\":0,\"endTime\":" + (now - 3600000)
                + ",\"experimentBucket\":{\"bucketId\":\"b2\",\"params\":{\"feed_style\":\"list\",\"old\":\"1\"}}}]}}"));

        SpaceXExperimentManager.INSTANCE.initSdk();
        SpaceXExperimentManager.INSTANCE.refreshTriggeredExps();

        // Waits at most five seconds for the request, whose path must start with /bts and name the
        // scenario as the application query parameter.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().startsWith("/bts?"));
        assertTrue(request.getPath(), request.getPath().contains("application=" + SpaceXConstants.getScenarioName()));
        // the running experiment's bucket is stored and answers for its scenario; the ended one's doesn't
        until(() -> "grid".equals(SpaceXExperimentManager.INSTANCE.getScenarioParams(scenario).get("feed_style")));
        // Nothing from the ended experiment is merged in: its old key must be absent as well as
        // its feed_style value.
        assertFalse(SpaceXExperimentManager.INSTANCE.getScenarioParams(scenario).containsKey("old"));
    }
}
