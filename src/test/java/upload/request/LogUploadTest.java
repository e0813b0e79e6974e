/*
 * Sends one batch twice through HttpRequestAdapter.uploadSync to a MockWebServer that queues an
 * accepted reply and then a 503. It checks the recorded request's method, query, content type and
 * body, and how each reply is turned into a ResponseStruct.
 */
package upload.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.uc.datawings.DataWingsEnv;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The log upload's HTTP adapter against a loopback collector. The app's event store never starts
 * its upload here: nothing hands the native library's stand-in to its loader, and the analytics
 * stand-in gives no uuid, so the upload URL is never built.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    /**
     * Created with the test instance but only started inside the test, once both replies are
     * queued; tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aBatchIsPostedAsAFormAndTheReplyKeptOnlyWhenAccepted() throws Exception {
        server.enqueue(new MockResponse().setBody("retcode=0`retmsg=ok`proto_ver=1"));
        server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        server.start();
        // Per RequestUrlBuilderTest, "tag1" becomes the vno parameter that is checked on the
        // recorded request, and "dev" becomes the uuid that getUuid below also returns.
        String url = RequestUrlBuilder.getRequestUrl(server.url("/collect").toString(), "app1", "tag1", "dev", null, "raw", null);
        HttpRequestAdapter adapter = new HttpRequestAdapter(url, "app1") {
            @Override
            public String getUuid() {
                return "dev";
            }
        };
        byte[] batch = "ev_an=65001`ev_ct=test".getBytes(StandardCharsets.UTF_8);

        // The two calls use the queued replies in order: the first gets the 200 with the retcode
        // body, the second gets the 503.
        DataWingsEnv.EnvBuilder.ResponseStruct accepted = adapter.uploadSync(url, batch);
        DataWingsEnv.EnvBuilder.ResponseStruct refused = adapter.uploadSync(url, batch);

        // Takes only the first recorded request, waiting up to ten seconds; both calls post the
        // same URL and batch, so one request is enough to check the format.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("tag1", request.getRequestUrl().queryParameter("vno"));
        assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
        assertArrayEquals(batch, request.getBody().readByteArray());
        assertEquals(200, accepted.mCode);
        assertEquals("retcode=0`retmsg=ok`proto_ver=1", new String(accepted.mResponse, StandardCharsets.UTF_8));
        assertEquals(503, refused.mCode);
        // The 503 reply's "busy" body is not kept: only the accepted reply carries its bytes in
        // mResponse, while the status code is kept in both cases.
        assertNull(refused.mResponse);
    }
}
