/*
 * Robolectric tests of the detail page against FeedServer, the loopback rule that serves item 42's
 * details and records each request as its method and path. The page tests build DetailActivity
 * from an intent and use Await.until to wait for the asynchronous load to reach feedAdapter or the
 * comment strip. They then check both what is shown and the paths FeedServer recorded. One test
 * drives DetailFeedAdapter directly to check the insertion range it reports. Another checks that a
 * missing ITEM_ID finishes the page during create.
 */
package com.uc.vidchat.business.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.uc.vidchat.business.recommend.RecommendVideoFeedActivityTest.feed;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.comment.feed.AudioCommentViewHolder;

import com.uc.vidchat.model.entity.VideoProduct;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import com.uc.vidchat.Await;
import com.uc.vidchat.business.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * The rule points master_url, lbs_url and upload_url at a fresh loopback server before each
     * test and shuts it down after; its volatile fields can be reassigned mid-test to change later
     * answers.
     */
    @Rule public final FeedServer server = new FeedServer();

    /** The detail page opened with ITEM_ID shows that item from its details. */
    @Test
    public void showsTheItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("ITEM_ID", "42");
        // setup() runs create, start and resume, so the details request goes out; the answer lands
        // from another thread, hence the wait on the adapter below.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        Await.until(() -> activity.feedAdapter.getData().size() > 0);
        assertEquals(1, activity.feedAdapter.getData().size());
        assertEquals(42L, activity.feedAdapter.getData().get(0).getItemId());
        // The intent's ITEM_ID reaches the server as the ids query parameter.
        assertTrue(server.find("GET /api/v1/vulcano/video/details?ids=42") != null);
    }

    /**
     * On the detail page: the item's audio comment shows in the strip; its like goes out,
     * and playing it with few comments left asks the server for the next comments.
     */
    @Test
    public void commentStripLikesAndLoadsMore() {
        // Gives item 42 a commentary_list by rewriting the end of its width field; String.replace
        // silently does nothing if feed() stops ending that object with "width":360}, and the
        // strip would stay empty. The last_idx of 9 is what the load-more request must carry as
        // query_idx.
        server.details = feed(42).replace("\"width\":360}", "\"width\":360,\"commentary_list\":{\"total\":1,\"last_idx\":9,"
                + "\"comments\":[{\"comment_id\":5,\"fromUser\":\"u1\",\"item_id\":42,\"like\":1,"
                + "\"extra_info\":{\"province\":\"P\",\"voice_path\":\"\",\"voice_time\":3}}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("ITEM_ID", "42");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        RecyclerView strip = activity.binding.commentRegion.commentList;
        // The strip's first holder exists only once the details answer is bound and laid out.
        Await.until(() -> strip.findViewHolderForAdapterPosition(0) != null);
        AudioCommentViewHolder holder = (AudioCommentViewHolder) strip.findViewHolderForAdapterPosition(0);

        // The like control is the view named downloadText; the count goes from the served like of
        // 1 to 2.
        holder.binding.downloadText.performClick();
        assertTrue(server.await("POST /api/v1/vulcano/comment/like/up") != null);
        assertEquals(2, holder.comment.getLikeCount());

        // Playing the only comment leaves few ahead, so the strip asks for the next comments from
        // last_idx 9.
        holder.binding.playerContainer.performClick();
        String list = server.await("GET /api/v1/vulcano/comment/list");
        assertTrue(list, list.contains("item_id=42") && list.contains("query_idx=9"));
    }

    /** A page of three items appended after one is told to the list as three insertions from 1. */
    @Test
    public void appendingAPageTellsTheListEveryItem() {
        // No RecyclerView is attached; only the adapter's data and its notifications are
        // exercised.
        DetailFeedAdapter adapter = new DetailFeedAdapter(RuntimeEnvironment.getApplication(), null);
        // This first item is added before the observer is registered, so its insertion is not
        // counted.
        adapter.appendData(Arrays.asList(new VideoProduct()));
        AtomicInteger told = new AtomicInteger();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Each reported range must start at 1, right after the existing item; a
                // notifyDataSetChanged would call onChanged instead and leave told at 0.
                assertEquals(1, positionStart);
                told.addAndGet(itemCount);
            }
        });
        adapter.appendData(Arrays.asList(new VideoProduct(), new VideoProduct(), new VideoProduct()));
        // The three insertions, in one range or several, sum to 3, and with the first item the
        // adapter holds 4.
        assertEquals(3, told.get());
        assertEquals(4, adapter.getItemCount());
    }

    /** Without ITEM_ID the page finishes. */
    @Test
    public void finishesWithoutItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        // Only create() runs: the activity must already be finishing there when ITEM_ID is absent.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
