package com.uc.vidchat.business;

import static com.uc.vidchat.business.recommend.RecommendVideoFeedActivityTest.feed;

import app.config2.DynamicConfig;
import lib.app.spacex.Spacex;
import lib.app.spacex.SpacexConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** Loopback server for the feed screens: feed, details, join, likes and comments; keeps the paths asked. */
public class FeedServer extends ExternalResource {
    public static final String OK = "{\"status\":0,\"data\":\"ok\"}";
    public final MockWebServer server = new MockWebServer();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public volatile String details = feed(42);
    public volatile String videos = feed(1, 2, 3);
    /** Set by a forum join, cleared by a quit: later feed pages say the forum is joined, as a server would. */
    public volatile boolean joined;
    public volatile String comments = "{\"status\":200000,\"data\":{\"comment_list\":[],\"user_info_list\":[]}}";

    @Override
    protected void before() throws Throwable {
        Spacex.init(RuntimeEnvironment.getApplication(), new SpacexConfig());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String videos = FeedServer.this.videos;
                paths.add(request.getMethod() + " " + path);
                if (path.startsWith("/api/v1/vulcano/forum/join/")) {
                    joined = path.startsWith("/api/v1/vulcano/forum/join/in");
                }
                if (path.startsWith("/api/v1/vulcano/video/feed")) {
                    return new MockResponse().setBody(joined ? videos.replace("\"is_join\":false", "\"is_join\":true") : videos);
                }
                if (path.startsWith("/api/v1/vulcano/video/details")) {
                    return new MockResponse().setBody(details);
                }
                if (path.startsWith("/api/v1/vulcano/comment/list")) {
                    return new MockResponse().setBody(comments);
                }
                if (path.startsWith("/v1/upload/audio")) {
                    return new MockResponse().setBody("{\"status\":0,\"data\":{\"path\":\"/v/c.aac\",\"duration\":3.5}}");
                }
                return new MockResponse().setBody(OK);
            }
        });
        server.start();
        String url = server.url("/").toString();
        for (String key : new String[]{"master_url", "lbs_url", "upload_url"}) {
            DynamicConfig.Companion.set(key, url);
        }
    }

    /** The first path asked that starts with the given method and path, or null. */
    public String find(String prefix) {
        for (String path : paths) {
            if (path.startsWith(prefix)) {
                return path;
            }
        }
        return null;
    }

    /** Waits for a request starting with the given method and path, and returns it. */
    public String await(String prefix) {
        com.uc.vidchat.Await.until(() -> find(prefix) != null);
        return find(prefix);
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }
}
