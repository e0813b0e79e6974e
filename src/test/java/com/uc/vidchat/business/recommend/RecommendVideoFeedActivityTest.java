package com.uc.vidchat.business.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.holder.VideoViewHolder;

import com.uc.vidchat.business.FeedServer;
import com.uc.vidchat.model.entity.VideoProduct;

import org.junit.Rule;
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
            + "\"video_path\":\"http://localhost:9/%d.mp4\",\"picture_path\":\"\",\"thumbup\":3,\"high\":640,\"width\":360}";

    @Rule public final FeedServer server = new FeedServer();

    public static String feed(long... ids) {
        StringBuilder items = new StringBuilder();
        for (long id : ids) {
            items.append(items.length() > 0 ? "," : "").append(String.format(ITEM, id, id, id));
        }
        return String.format(FEED, items);
    }

    /**
     * Job 1: the feed opened plainly shows the served list; a like and a forum join on the first
     * row reach the server with its item and forum.
     */
    @Test
    public void feedLikeAndJoin() {
        RecommendVideoFeedActivity activity = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup().get();
        FeedServer.until(() -> activity.feedAdapter.getItemCount() >= 3);
        assertEquals(1L, activity.feedAdapter.getData().get(0).getItemId());
        RecyclerView list = (RecyclerView) activity.binding.pager.getChildAt(0);
        FeedServer.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        VideoViewHolder holder = (VideoViewHolder) list.findViewHolderForAdapterPosition(0);

        holder.binding.interactionBinding.like.performClick();
        assertTrue(server.await("GET /api/v1/vulcano/video/like/up").contains("item_id=1"));
        assertTrue(holder.product.getHasLiked());
        assertEquals(4, holder.product.getLikeCount());

        holder.binding.followButton.performClick();
        assertTrue(server.await("GET /api/v1/vulcano/forum/join/in").contains("forum_id=7"));
        FeedServer.until(() -> holder.product.getForumEntity().getJoinInFlag() == 1);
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
