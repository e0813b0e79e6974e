package com.uc.vidchat.business.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.uc.vidchat.model.entity.VideoProduct;

import app.config2.DynamicConfig;
import lib.app.spacex.Spacex;
import lib.app.spacex.SpacexConfig;


import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendVideoFeedActivityTest {
    public static final String FEED = "{\"status\":200000,\"data\":{\"reco_id\":\"r1\",\"reco_tm\":\"5\",\"trace_pv\":\"t\",\"has_more\":true,"
            + "\"forum_info_list\":[{\"forum_id\":7,\"forum_name\":\"Cats\",\"logo_path\":\"\",\"description\":\"d\",\"is_join\":false}],"
            + "\"user_info_list\":[{\"user_id\":\"u1\",\"user_name\":\"Ann\",\"user_logo\":\"\"}],"
            + "\"item_list\":[%s]}}";
    public static final String ITEM = "{\"item_id\":%d,\"item_type\":1,\"forum_id\":7,\"user_id\":\"U1\",\"title\":\"clip %d\","
            + "\"video_path\":\"http://v.example/%d.mp4\",\"picture_path\":\"\",\"thumbup\":3,\"high\":640,\"width\":360}";

    final MockWebServer server = new MockWebServer();

    public static String feed(long... ids) {
        StringBuilder items = new StringBuilder();
        for (long id : ids) {
            items.append(items.length() > 0 ? "," : "").append(String.format(ITEM, id, id, id));
        }
        return String.format(FEED, items);
    }

    @Before
    public void setUp() throws Exception {
        // The launch task starts the experiment SDK; until then ConfigFactory's experiment source
        // makes every DynamicConfig read recurse through initSdk (app/config2, not this area).
        Spacex.init(RuntimeEnvironment.getApplication(), new SpacexConfig());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/api/v1/vulcano/video/feed")) {
                    return new MockResponse().setBody(feed(1, 2, 3));
                }
                if (path.startsWith("/api/v1/vulcano/video/details")) {
                    return new MockResponse().setBody(feed(42));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String url = server.url("/").toString();
        for (String key : new String[]{"master_url", "lbs_url", "upload_url"}) {
            DynamicConfig.Companion.set(key, url);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Job 1, RECOMMEND_ITEM_ID: the home feed opened by its intent puts that item first, fills it
     * from its details, and the served feed follows it.
     */
    @Test
    public void intentItemIsPlacedFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendVideoFeedActivity.class)
                .putExtra("RECOMMEND_ITEM_ID", "42");
        RecommendVideoFeedActivity activity = Robolectric.buildActivity(RecommendVideoFeedActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        VideoProduct first = activity.feedAdapter.getData().get(0);
        assertEquals(42L, first.getItemId());
        assertEquals(7L, first.getForumEntity().getId());
        assertEquals(4, activity.feedAdapter.getData().size());
        assertEquals(3L, activity.feedAdapter.getData().get(3).getItemId());
        assertEquals(Integer.valueOf(0), activity.pendingItemIndexes.get("42"));
        assertEquals(0, activity.binding.pager.getCurrentItem());
    }
}
