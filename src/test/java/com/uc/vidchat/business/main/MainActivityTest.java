package com.uc.vidchat.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.feed.recommend.VideoFeedFragment;
import app.forum.ui.ForumFeedFragment;

import com.uc.vidchat.Await;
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
     * Job 6: the two tabs, the page feed first with the served videos; its first video selects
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
        list.scrollBy(0, 100000);
        Await.until(() -> !list.canScrollVertically(1));
        assertEquals(6, forum.getAdapter().getItemCount());
        // At the end of the list the last card is the one to play.
        assertEquals(5, forum.getTargetFinderListener().lastTargetPosition);
        assertEquals(5, forum.getListVideoPlayback().currentPosition);
    }
}
