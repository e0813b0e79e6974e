package com.uc.vidchat.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import app.feed.recommend.VideoFeedFragment;
import app.forum.ui.ForumFeedFragment;

import com.uc.vidchat.Await;
import com.uc.vidchat.Touch;
import com.uc.vidchat.business.FeedServer;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public final FeedServer server = new FeedServer();

    /**
     * The two tabs, the page feed first with the served videos; its first video selects
     * its forum, and the forum tab then lists that forum's videos. Scrolled to its end, the list
     * asks the next page and the last card becomes the one to play.
     */
    @Test
    public void twoTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, activity.binding.pager.getAdapter().getCount());
        VideoFeedFragment feed = (VideoFeedFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Await.until(() -> feed.getAdapter().getItemCount() >= 3);
        Await.until(() -> activity.viewModel.getSelectedForum().getValue() != null);
        assertEquals(7L, activity.viewModel.getSelectedForum().getValue().getId());
        assertNull(server.find("GET /api/v1/vulcano/video/feed?forum_id"));

        activity.binding.pager.setCurrentItem(1, false);
        ForumFeedFragment forum = (ForumFeedFragment) activity.getSupportFragmentManager().getFragments().get(1);
        server.await("GET /api/v1/vulcano/video/feed?forum_id=7&reco_times=1&");
        assertNull(server.find("GET /api/v1/vulcano/forum/join"));
        Await.until(() -> forum.isResumed() && forum.getAdapter().getItemCount() >= 3);
        assertEquals("Cats", forum.getBinding().forumCollapsingToolbar.getTitle().toString());

        // Near the end the list asks the next page, until the server has no more.
        RecyclerView list = forum.getBinding().forumFeedList;
        server.await("GET /api/v1/vulcano/video/feed?forum_id=7&reco_id=r1&reco_times=2&");
        server.videos = String.format(RecommendVideoFeedActivityTest.FEED, "");
        Await.until(() -> forum.getAdapter().getItemCount() == 6);
        assertEquals(Integer.valueOf(6), activity.viewModel.getLikeCountLive().getValue());
        // Cards are measured as they come in: a fling may stop short of the end, the next one gets there.
        Await.until(() -> {
            list.scrollBy(0, 100000);
            return !list.canScrollVertically(1);
        });
        assertEquals(6, forum.getAdapter().getItemCount());
        // At the end of the list the last card is the one to play.
        assertEquals(5, forum.getTargetFinderListener().lastTargetPosition);
        assertEquals(5, forum.getListVideoPlayback().currentPosition);
    }

    /**
     * The likes, with the like animations played to their end: a like on the page feed stays,
     * and a forum card's like is undone by a second tap.
     */
    @Test
    public void likesOnBothTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoFeedFragment feed = (VideoFeedFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Await.until(() -> feed.getAdapter().getItemCount() >= 3);
        RecyclerView pages = (RecyclerView) feed.binding.pager.getChildAt(0);
        Await.until(() -> pages.findViewHolderForAdapterPosition(0) != null);
        app.feed.recommend.VideoFeedViewHolder page = (app.feed.recommend.VideoFeedViewHolder) pages.findViewHolderForAdapterPosition(0);
        Touch.tap(page.getBinding().zoneInteraction.likeLottie);
        server.await("GET /api/v1/vulcano/video/like/up");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.getBinding().product.getHasLiked());

        activity.binding.pager.setCurrentItem(1, false);
        ForumFeedFragment forum = (ForumFeedFragment) activity.getSupportFragmentManager().getFragments().get(1);
        Await.until(() -> forum.isResumed() && forum.getAdapter().getItemCount() >= 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.forum.ui.VideoFeedViewHolder card = (app.forum.ui.VideoFeedViewHolder) forum.getBinding().forumFeedList.findViewHolderForAdapterPosition(0);
        forum.getBinding().appBar.setExpanded(false, false);
        toMiddle(forum.getBinding().forumFeedList, card.getBinding().likeAnimation);
        Touch.tap(card.getBinding().likeAnimation);
        assertTrue(card.getBinding().product.getHasLiked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toMiddle(forum.getBinding().forumFeedList, card.getBinding().likeAnimation);
        Touch.tap(card.getBinding().likeAnimation);
        server.await("GET /api/v1/vulcano/video/like/down");
        assertFalse(card.getBinding().product.getHasLiked());
    }

    /** Scrolls the list until the view is in the middle of the window. */
    static void toMiddle(RecyclerView list, android.view.View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        list.scrollBy(0, at[1] - view.getRootView().getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
