/*
 * Drives one network request task against a local mock server and records what its listener
 * receives. InterceptorRunnable sends through the task, NetworkTask performs a send on the task's
 * shared state, TimeoutTask ends it early, and FinishNotifier delivers the final event. Each test
 * checks that one finish event arrives, with the expected code. The static event hub listener is
 * swapped in one test and put back.
 */
package app.request.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;

import app.cache.CacheTypes;
import app.listener.EventHub;
import app.net.channel.aidl.NetworkListener;
import app.net.repeat.FinishNotifier;
import app.net.repeat.RequestConfig;
import app.net.repeat.ShareStats;
import app.net.response.BodyStream;
import app.net.response.StreamResult;
import app.net.stats.StatReporter;
import app.request.entity.CallbackWrapper;
import app.stats.RequestTiming;
import net.valsarex.stat.RequestEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One request of the network channel: sent once, finished by the first of the send and its timeout. */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    private final MockWebServer server = new MockWebServer();
    private final Recorder recorder = new Recorder();
    private RequestConfig config;

    /**
     * Keeps the last response code, the last body and every finish event, so a second finish shows
     * up as an extra entry in finished.
     */
    static class Recorder implements NetworkListener {
        int code;
        String body;
        final List<DefaultFinishEvent> finished = new ArrayList<>();

        @Override
        public void onResponseCode(int code, ParcelableHeader header) {
            this.code = code;
        }

        @Override
        public void onDataReceived(DefaultProgressEvent event) {
            // Each progress event overwrites body, so with the single short replies used here it
            // holds the whole body.
            body = new String(event.out);
        }

        @Override
        public void onInputStream(StreamResult stream) {
        }

        @Override
        public void onFinished(DefaultFinishEvent event) {
            finished.add(event);
        }
    }

    @Before
    public void setUp() throws IOException {
        server.start();
        config = new RequestConfig("r1");
        config.request.url = server.url("/a").toString();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void theRequestIsSentWithItsHeadersAndFinishesOnceSoALaterTimeoutReportsNothing() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        config.request.getHeaders().put("X-Test", "1");
        RequestTask task = new RequestTask(config, new CallbackWrapper(recorder));

        // Runs the send on this thread; cancelling the timeout afterwards and still running a
        // TimeoutTask shows that a task already finished reports nothing more.
        new InterceptorRunnable(task).run();
        task.state.cancelTimeout();
        new TimeoutTask(task).run();

        assertEquals("1", server.takeRequest().getHeader("X-Test"));
        assertEquals(200, recorder.code);
        assertEquals("hello", recorder.body);
        assertEquals(1, recorder.finished.size());
        assertEquals(200, recorder.finished.get(0).code);
    }

    @Test
    public void aNotModifiedAnswerDeliversTheCachedCopy() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(304));
        CacheTypes.CacheEntry cached = new CacheTypes.CacheEntry();
        cached.etag = "\"v1\"";
        cached.data = "cached".getBytes();
        RequestTask task = new RequestTask(config, new CallbackWrapper(recorder));

        // Sends directly with a cached entry: its etag goes out as If-None-Match, and the 304
        // reply is delivered as a 200 carrying the cached bytes.
        new NetworkTask(task.state, cached).run();

        assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"));
        assertEquals(200, recorder.code);
        assertEquals("cached", recorder.body);
        assertEquals(200, recorder.finished.get(0).code);
    }

    @Test
    public void aConnectionThatFailsEveryRetryFinishesWithNoResponse() throws IOException {
        // Stopping the server first makes the connection fail; with maxRetryTime 1 the task gives
        // up and finishes with -201.
        server.shutdown();
        config.maxRetryTime = 1;

        new InterceptorRunnable(new RequestTask(config, new CallbackWrapper(recorder))).run();

        assertEquals(1, recorder.finished.size());
        assertEquals(-201, recorder.finished.get(0).code);
    }

    @Test
    public void aTimeoutStopsTheSendFinishesWithMinus202OnceAndReachesTheThirdListener() {
        List<RequestEvent> events = new ArrayList<>();
        EventHub.Listener saved = EventHub.listener;
        // The hub dispatcher wraps a wrapper around the recording wrapper, so an event passes
        // through three listener layers before it is recorded.
        EventHub.listener = new EventHub.HubDispatcher(new EventHub.ListenerWrapper(new EventHub.ListenerWrapper(null) {
            @Override
            public void onEvent(RequestEvent event) {
                events.add(event);
            }
        }));
        try {
            RequestTask task = new RequestTask(config, new CallbackWrapper(recorder));
            NetworkTask send = new NetworkTask(task.state, null);
            // Registering the send on the shared state is what lets the timeout find and cancel
            // it, after which sendTask is null.
            task.state.sendTask = send;

            new TimeoutTask(task).run();
            // A second timeout must change nothing: still one finish event and one hub event.
            new TimeoutTask(task).run();

            assertTrue(send.cancelled);
            assertNull(task.state.sendTask);
            assertEquals(1, recorder.finished.size());
            assertEquals(-202, recorder.finished.get(0).code);
            assertEquals("request timeout", config.statistic.msg);
            assertEquals(1, events.size());
            assertSame(config.statistic, events.get(0).statistic);
        } finally {
            // The hub listener is static, so it is put back even when an assertion fails.
            EventHub.listener = saved;
        }
    }

    @Test
    public void theFinishNotificationAddsRetryCostToTheTimeTakenAndEndsTheBodyStream() throws Exception {
        ShareStats stats = new ShareStats(config, true);
        stats.inputStream = new BodyStream();
        DefaultFinishEvent event = new DefaultFinishEvent(200, "OK", config.statistic);
        RequestTiming timing = new RequestTiming();
        // Start 500 ms ago plus 200 ms of retry cost gives at least 500 + 200 = 700 ms of one-way
        // time; the response ended 100 ms ago, so the processing time after it is at least 100 ms.
        long now = System.currentTimeMillis();
        timing.start = now - 500;
        timing.rspEnd = now - 100;
        timing.retryCostTime = 200;
        event.SLa = timing;

        new FinishNotifier(stats, event, recorder).run();

        assertSame(event, recorder.finished.get(0));
        assertTrue(config.statistic.oneWayTime >= 700);
        assertTrue(config.statistic.lastProcessTime >= 100);
        // The finish notification ends the body stream, so a read reports end of stream.
        assertEquals(-1, stats.inputStream.read(new byte[8]));
        // The statistic is also stored as the reporter's latest one under the request key.
        assertSame(config.statistic, StatReporter.Holder.instance.latest.get(config.getRequestKey()));
    }
}
