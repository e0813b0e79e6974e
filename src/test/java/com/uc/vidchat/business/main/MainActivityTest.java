package com.uc.vidchat.business.main;

import static org.junit.Assert.assertEquals;

import app.feed.recommend.VideoFeedFragment;
import app.forum.ui.ForumFeedFragment;

import com.uc.vidchat.business.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public final FeedServer server = new FeedServer();

    /**
     * Job 6: the two tabs, the page feed first with the served videos, then the forum tab with
     * its list.
     */
    @Test
    public void twoTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, activity.binding.pager.getAdapter().getCount());
        VideoFeedFragment feed = (VideoFeedFragment) activity.getSupportFragmentManager().getFragments().get(0);
        FeedServer.until(() -> feed.getAdapter().getItemCount() >= 3);

        activity.binding.pager.setCurrentItem(1, false);
        ForumFeedFragment forum = (ForumFeedFragment) activity.getSupportFragmentManager().getFragments().get(1);
        FeedServer.until(() -> forum.isResumed() && forum.getBinding().forumFeedList.getAdapter() == forum.getAdapter());
    }
}
