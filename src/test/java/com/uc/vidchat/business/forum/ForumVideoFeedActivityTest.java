package com.uc.vidchat.business.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import app.api.VideoApi;
import app.di.NetworkModule;
import app.feed.state.ResourceStatus;
import app.forum.feed.ForumViewModel;
import app.forum.feed.VideoFeedRepository;

import com.uc.vidchat.Await;
import com.uc.vidchat.business.FeedServer;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivityTest;
import com.uc.vidchat.model.entity.ForumEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForumVideoFeedActivityTest {
    @Rule public final FeedServer server = new FeedServer();

    /** The forum page lists the forum's videos and joins it. */
    @Test
    public void listsAndJoins() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumVideoFeedActivity.class)
                .putExtra("FORUM_ENTITY", new ForumEntity(7, "", "Cats", "d", 3, 1, 0));
        ForumVideoFeedActivity activity = Robolectric.buildActivity(ForumVideoFeedActivity.class, intent).setup().get();
        // The next page, asked at the first layout, is answered first: its forum, served before the
        // join, would say "not joined" after it.
        Await.until(() -> nextPageAnswered(server, activity));

        activity.binding.followButton.performClick();
        assertTrue(server.await("GET /api/v1/vulcano/forum/join/in").contains("forum_id=7"));
        Await.until(() -> activity.binding.followButton.state == 2);
    }

    /** The card nearest the middle of the screen plays, again after a scroll. */
    @Test
    public void middleCardPlays() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumVideoFeedActivity.class)
                .putExtra("FORUM_ENTITY", new ForumEntity(7, "", "Cats", "d", 3, 1, 0));
        ForumVideoFeedActivity activity = Robolectric.buildActivity(ForumVideoFeedActivity.class, intent).setup().get();
        Await.until(() -> activity.feedAdapter.getItemCount() >= 3);
        // The first card plays a second after the list arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        RecyclerView list = activity.binding.recyclerView;
        assertEquals(0, activity.currentPosition);
        assertEquals(0, ((RecyclerView.ViewHolder) activity.playbackService.playerView).getAdapterPosition());

        // The header collapses first; then a quarter card up: the first card, its top now above the
        // window, gives way to the next.
        list.smoothScrollBy(0, activity.binding.appbar.getTotalScrollRange() + list.getChildAt(0).getHeight() / 4);
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        });
        assertEquals(1, activity.currentPosition);
        assertEquals(1, ((RecyclerView.ViewHolder) activity.playbackService.playerView).getAdapterPosition());
    }

    /**
     * The end of the list: near the end the next page is asked, and once the list can scroll
     * no further the last card plays.
     */
    @Test
    public void endOfListPlaysTheLastCard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumVideoFeedActivity.class)
                .putExtra("FORUM_ENTITY", new ForumEntity(7, "", "Cats", "d", 3, 1, 0));
        ForumVideoFeedActivity activity = Robolectric.buildActivity(ForumVideoFeedActivity.class, intent).setup().get();
        server.await("GET /api/v1/vulcano/video/feed?forum_id=7");
        // The server has no more after this page (the next one may already be on its way).
        server.videos = String.format(RecommendVideoFeedActivityTest.FEED, "");
        Await.until(() -> nextPageAnswered(server, activity));
        int count = activity.feedAdapter.getItemCount();
        RecyclerView list = activity.binding.recyclerView;
        list.smoothScrollBy(0, 100000);
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !list.canScrollVertically(1);
        });
        assertEquals(count, activity.feedAdapter.getItemCount());
        assertEquals(count - 1, activity.currentPosition);
        assertEquals(count - 1, ((RecyclerView.ViewHolder) activity.playbackService.playerView).getAdapterPosition());
    }

    /** A refresh asked before the forum is known is dropped; once the forum is set, the next one goes out. */
    @Test
    public void aRefreshBeforeTheForumIsSetLeavesTheFeedFree() {
        VideoApi api = new NetworkModule().provideIFlowServer();
        ForumViewModel viewModel = new ForumViewModel(api, new VideoFeedRepository(api));
        viewModel.refresh("10");
        viewModel.setForumEntity(new ForumEntity(7, "", "Cats", "d", 3, 1, 0));
        viewModel.refresh("10");
        server.await("GET /api/v1/vulcano/video/feed?forum_id=7");
    }

    /** The first page is listed, and the next one, asked at the first layout, answered. */
    static boolean nextPageAnswered(FeedServer server, ForumVideoFeedActivity activity) {
        return forumFeeds(server) >= 2 && activity.feedAdapter.getItemCount() >= 3
                && activity.viewModel.getVideoProducts().getValue().status != ResourceStatus.LOADING;
    }

    static long forumFeeds(FeedServer server) {
        return server.paths.stream().filter(p -> p.startsWith("GET /api/v1/vulcano/video/feed?forum_id=7")).count();
    }
}
