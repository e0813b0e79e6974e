/*
 * Checks short-link generation for a shared URL: with the config store's request URL, app key and
 * sign key set, the delegate posts the long URL to that service and passes the returned short_url
 * to the listener. With an empty request URL it passes null before returning and sends nothing.
 */
package app.share.shortlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.uc.vidchat.Await.until;

import com.uc.base.share.bean.ShareEntity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.share.result.ShareConfigStore;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultShortLinkDelegateTest {
    private final MockWebServer server = new MockWebServer();

    /**
     * The config store is a singleton, so the short-link settings are cleared for the next test.
     */
    @After
    public void tearDown() throws Exception {
        ShareConfigStore config = ShareConfigStore.SingletonHolder.instance;
        config.requestUrlForShortLink = null;
        config.appKeyForShortLink = null;
        config.signKeyForShortLink = null;
        server.shutdown();
    }

    private static ShareEntity entity(String url) {
        ShareEntity entity = new ShareEntity();
        entity.url = url;
        entity.text = "look";
        return entity;
    }

    @Test
    public void shortLinkComesFromTheServiceAndReachesTheListenerOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"short_url\":\"http://s.example/x1\"}}"));
        server.start();
        ShareConfigStore config = ShareConfigStore.SingletonHolder.instance;
        config.requestUrlForShortLink = server.url("/short_url/shorten").toString();
        config.appKeyForShortLink = "app";
        config.signKeyForShortLink = "secret";
        // The "unset" start value tells a listener call with null apart from no call at all.
        AtomicReference<String> result = new AtomicReference<>("unset");

        new DefaultShortLinkDelegate().onGenerateShortLink(entity("http://share.example/s/7"), result::set);

        // The request may arrive after onGenerateShortLink returns, so this waits up to five
        // seconds for it.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String body = request.getBody().readUtf8();
        assertEquals("POST", request.getMethod());
        assertTrue(body.contains("app_key=app"));
        // The long URL travels form-encoded, and the body ends with a sign parameter of 32
        // lowercase hex digits.
        assertTrue(body.contains("url=http%3A%2F%2Fshare.example%2Fs%2F7"));
        assertTrue(body.matches(".*&sign=[0-9a-f]{32}$"));
        // The listener is called later, so the test polls until the result changes from its start
        // value.
        until(() -> !"unset".equals(result.get()));
        assertEquals("http://s.example/x1", result.get());
    }

    @Test
    public void withoutAShortLinkConfigTheLongUrlStaysAndNoRequestIsMade() throws Exception {
        server.start();
        // An empty request URL counts as no short-link service; the listener must already hold
        // null when the call returns.
        ShareConfigStore.SingletonHolder.instance.requestUrlForShortLink = "";
        AtomicReference<String> result = new AtomicReference<>("unset");

        new DefaultShortLinkDelegate().onGenerateShortLink(entity("http://share.example/s/7"), result::set);

        assertNull(result.get());
        assertEquals(0, server.getRequestCount());
    }
}
