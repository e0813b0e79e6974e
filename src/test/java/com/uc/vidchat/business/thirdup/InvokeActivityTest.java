/*
 * Checks where InvokeActivity sends each kind of entry, running it under Robolectric with either a
 * view intent for a link or an intent that carries a push bundle. It checks which activity is
 * started, which extras go with it, what EntryTracker.source records, and that the activity
 * finishes. Both helpers run the activity through setup(), so routing has already happened when
 * they return. AttrState.enabled, EntryTracker.source and DynamicConfig are static and shared
 * between tests, so any test that turns attribution on sets it back to false afterwards.
 */
package com.uc.vidchat.business.thirdup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.uc.vidchat.business.boot.LaunchActivity;
import com.uc.vidchat.business.reader.ReaderActivity;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.attribution.AttrState;
import app.config2.DynamicConfig;
import app.core.main.common.stats.EntryTracker;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

@RunWith(RobolectricTestRunner.class)
public class InvokeActivityTest {

    private static InvokeActivity open(String link) {
        // The explicit class lets Robolectric resolve the component while the VIEW action and the
        // data URI stay on the intent, as they would from a browser link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), InvokeActivity.class);
        // setup() runs create, start and resume, so any start call or finish() made during
        // creation can already be seen by the caller.
        return Robolectric.buildActivity(InvokeActivity.class, intent).setup().get();
    }

    /** A listed app-link host opens the feed with the link, records the source and closes. */
    @Test
    public void appLinkOpensFeed() {
        InvokeActivity activity = open("https://pg.sample-host.example/v/1");
        // getNextStartedActivity removes the intent it returns, so a second call on the same
        // shadow would give null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendVideoFeedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://pg.sample-host.example/v/1", started.getStringExtra("PAGE_URL"));
        assertEquals("applink", EntryTracker.source);
        assertTrue(activity.isFinishing());
    }

    /**
     * The app's scheme is a deep link through the launch screen, or straight to the feed once
     * attributed; an unlisted host opens nothing.
     */
    @Test
    public void deepLinkAndUnlistedHost() {
        // With attribution off, the scheme link goes through LaunchActivity; the second open below
        // expects the feed directly once the flag is on.
        AttrState.enabled = false;
        InvokeActivity activity = open("demoscheme://open/feed");
        assertEquals(LaunchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("deeplink", EntryTracker.source);
        AttrState.enabled = true;
        // The finally block turns attribution off again even if opening throws, so later tests
        // never start with it on.
        try {
            activity = open("demoscheme://open/feed");
        } finally {
            AttrState.enabled = false;
        }
        assertEquals(RecommendVideoFeedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // "xpg.sample-host.example" ends with the listed host's text, so this assertion shows that
        // host matching is not a plain string suffix test.
        activity = open("https://xpg.sample-host.example/v/1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Even when it opens nothing, the activity still finishes instead of staying on screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the push payload as loose JSON with single quotes by string concatenation, so the url
     * argument must not contain a single quote. The bundle goes under "extra" next to the "pd"
     * value.
     */
    private static InvokeActivity openPush(String url) {
        Bundle extra = new Bundle();
        extra.putString("push_content", "{bus:'feed',title:'T',url:'" + url + "'}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvokeActivity.class)
                .putExtra("pd", 2).putExtra("extra", extra);
        return Robolectric.buildActivity(InvokeActivity.class, intent).setup().get();
    }

    /**
     * A push click on a cold start waits for the start-up tasks, then opens the feed with the
     * push's page and content type; once started, a reader page (content_type=2) opens the reader.
     */
    @Test
    public void pushContentRoutesByContentType() throws Exception {
        MockWebServer server = new MockWebServer();
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        server.start();
        // Points each host that start-up may contact at the local server, so no start-up request
        // leaves the machine.
        for (String key : new String[]{"master_url", "lbs_url", "upload_url", "login_host_url", "spacex_sdk_host"}) {
            DynamicConfig.Companion.set(key, server.url("/").toString());
        }
        AttrState.enabled = false;
        // content_type=2 is the field the second open routes on, and the feed intent must carry it
        // as the CONTENT_TYPE extra "2".
        String url = "http://127.0.0.1:1/a?content_type=2&item_id=9";
        InvokeActivity activity = openPush(url);
        // On a cold start nothing is started at once, because routing waits for the start-up
        // tasks.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // Polls at most 500 times, 20 ms apart (about 10 seconds in all), and idles the main
        // looper each round so callbacks posted by the start-up tasks can run.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendVideoFeedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("CONTENT_TYPE"));
        assertEquals(url, started.getStringExtra("PAGE_URL"));
        assertEquals("push", EntryTracker.source);

        // Start-up has already finished here, so the same push routes at once, to the reader with
        // the push title as PAGE_TITLE.
        activity = openPush(url);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("T", started.getStringExtra("PAGE_TITLE"));
        server.shutdown();
    }
}
