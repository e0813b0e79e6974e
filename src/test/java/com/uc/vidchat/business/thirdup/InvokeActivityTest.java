package com.uc.vidchat.business.thirdup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.uc.vidchat.business.boot.LaunchActivity;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.main.common.stats.EntryTracker;

@RunWith(RobolectricTestRunner.class)
public class InvokeActivityTest {

    private static InvokeActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), InvokeActivity.class);
        return Robolectric.buildActivity(InvokeActivity.class, intent).setup().get();
    }

    /** A listed app-link host opens the feed with the link, records the source and closes. */
    @Test
    public void appLinkOpensFeed() {
        InvokeActivity activity = open("https://pg.sample-host.example/v/1");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendVideoFeedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://pg.sample-host.example/v/1", started.getStringExtra("PAGE_URL"));
        assertEquals("applink", EntryTracker.source);
        assertTrue(activity.isFinishing());
    }

    /** The app's scheme is a deep link through the launch screen; an unlisted host opens nothing. */
    @Test
    public void deepLinkAndUnlistedHost() {
        InvokeActivity activity = open("demoscheme://open/feed");
        assertEquals(LaunchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("deeplink", EntryTracker.source);
        activity = open("https://xpg.sample-host.example/v/1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
