package com.uc.vidchat.business.forum;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.uc.vidchat.business.FeedServer;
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

    /** Job 5: the forum page lists the forum's videos and joins it. */
    @Test
    public void listsAndJoins() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumVideoFeedActivity.class)
                .putExtra("FORUM_ENTITY", new ForumEntity(7, "", "Cats", "d", 3, 1, 0));
        ForumVideoFeedActivity activity = Robolectric.buildActivity(ForumVideoFeedActivity.class, intent).setup().get();
        FeedServer.until(() -> activity.feedAdapter.getItemCount() >= 3);
        assertTrue(server.find("GET /api/v1/vulcano/video/feed?forum_id=7") != null);

        activity.binding.followButton.performClick();
        assertTrue(server.await("GET /api/v1/vulcano/forum/join/in").contains("forum_id=7"));
        FeedServer.until(() -> activity.binding.followButton.state == 2);
    }
}
