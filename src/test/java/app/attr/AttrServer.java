package app.attr;

import app.attr.core2.AttrCache;
import app.attr.core2.HandlerDispatcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The attribution server of every test: one loopback server for the JVM, which the app's setting
 * points at from its start (TestVidchatApp). Each start is a new process for the SDK's singletons.
 */
public final class AttrServer {
    static final MockWebServer server = new MockWebServer();
    /** What reached the server since the app last started. */
    public static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** The replies for this start; a plain success until a test sets its own. */
    public static volatile Dispatcher replies;

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requests.add(request);
                return replies.dispatch(request);
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Called as the app starts: the SDK's state as a new process has it; returns the server's address. */
    public static String newProcess() {
        AccountHelper.application = null;
        AccountHelper.ready = false;
        AttrManager manager = AttrManager.SingletonHolder.INSTANCE;
        manager.eventLogger = new app.attr.core.AttrManager();
        manager.configStore = new AttrCache();
        manager.referrerFetcher = null;
        manager.networkReceiver = null;
        manager.trackState = null;
        HandlerDispatcher.Holder.INSTANCE.pendingTasks.clear();
        requests.clear();
        replies = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"result_code\":\"SUCC\"}");
            }
        };
        return "http://127.0.0.1:" + server.getPort();
    }
}
