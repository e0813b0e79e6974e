/*
 * Starts the app under Robolectric in several ways and checks where start-up leads. The launcher
 * intent runs LaunchActivity's start-up tasks and opens WebHomeActivity, or DebugActivity when a
 * stored flag is set and the logo is tapped. An invoke intent carrying a push opens the
 * recommended feed with the push's item and title. The lifecycle flag follows the activities into
 * the foreground and back, and the app's injector accepts each listed activity. Most tests wait on
 * ProjectManager.projectReady through Await.
 */
package com.uc.vidchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.attribution.AttrState;
import app.config2.DynamicConfig;
import app.launch.ProjectManager;
import app.observer.StateFlags;
import app.reactive.ObservableValue;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import app.prefs2.AppPreferences;

import com.uc.vidchat.business.boot.LaunchActivity;
import com.uc.vidchat.business.debug.DebugActivity;
import com.uc.vidchat.business.detail.DetailActivity;
import com.uc.vidchat.business.feedback.FeedbackActivity;
import com.uc.vidchat.business.forum.ForumVideoFeedActivity;
import com.uc.vidchat.business.main.MainActivity;
import com.uc.vidchat.business.main.WebHomeActivity;
import com.uc.vidchat.business.privacyprolicy.PrivacyPolicyActivity;
import com.uc.vidchat.business.reader.ReaderActivity;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;
import com.uc.vidchat.business.thirdup.InvokeActivity;
import com.ut.mini.UTAnalytics;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: the Application, the launch screen with its start-up tasks, the DI graph. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The start-up task's configuration fetch goes to this machine, where nothing answers. */
    @Before
    public void pointTheConfigServerHere() {
        // Both the normal and the test host are set, so whichever one the task picks leads to the
        // same place.
        DynamicConfig.Companion.set("cms_host", "http://127.0.0.1:1");
        DynamicConfig.Companion.set("cms_test_host", "http://127.0.0.1:1");
    }

    private static Intent launcher() {
        // The MAIN/LAUNCHER intent the system would send, limited to this package so it resolves
        // to the app's own launcher activity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Idles the main looper until the start-up tasks (one of them sleeps a second) report the end. */
    private static void awaitProjectReady(ProjectManager boot) {
        // The value may be null before the tasks finish, and Boolean.TRUE.equals treats null as
        // not ready.
        Await.until(() -> Boolean.TRUE.equals(boot.projectReady.getValue()));
    }

    /** The value a flag holds now (null while it holds none). */
    private static Boolean last(ObservableValue<Boolean> flag) {
        Boolean[] value = {null};
        // This relies on subscribe handing over the held value synchronously; the one-element
        // array lets the lambda write to a local, and dispose stops later updates.
        flag.subscribe(v -> value[0] = v).dispose();
        return value[0];
    }

    @Test
    public void launcherRunsTheStartupTasksThenOpensWebHome() throws Exception {
        // setup drives create, start and resume.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof VidchatApp);
        assertNotNull(activity.bootConfig);

        awaitProjectReady(activity.bootConfig);

        // Unboxing is sound here because the wait above ended only on TRUE.
        assertTrue(activity.bootConfig.projectReady.getValue());
        assertTrue(AttrState.enabled);
        assertEquals(Boolean.TRUE, last(StateFlags.readyFlag));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity takes the first intent the activity started, so WebHome must be
        // the first thing launched.
        assertEquals(WebHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoTapWithTheDebugFlagOpensDebugInstead() throws Exception {
        // The boolean is stored under this key before the activity is built, so LaunchActivity can
        // read it from its first lifecycle call.
        AppPreferences.setBoolean("2bc20852ce744a2354f0b54b2c8bd48d", true);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup().get();
        // The tap happens before the wait, while the start-up tasks may still be running.
        activity.findViewById(R.id.launcher_logo).performClick();

        awaitProjectReady(activity.bootConfig);

        assertEquals(DebugActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A push tapped before the app runs starts the start-up tasks itself, then opens the feed. */
    @Test
    public void coldPushWaitsForTheStartupTasksThenOpensTheFeed() throws Exception {
        // AttrState.enabled is static, so this resets whatever an earlier test in the same JVM
        // left there.
        AttrState.enabled = false;
        Bundle extra = new Bundle();
        // The push's url carries item_id 42 and the title is Hello; both reappear below as the
        // feed's RECOMMEND_ITEM_ID and PAGE_TITLE extras.
        extra.putString("push_content", "{\"bus\":\"WAUP\",\"msgId\":\"m1\",\"cmd\":\"ntf\",\"title\":\"Hello\","
                + "\"url\":\"http://x.example/v?item_id=42&content_type=0\"}");
        Intent push = new Intent("com.uc.vidchat.intent.action.INVOKE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("pd", 2).putExtra("extra", extra);
        InvokeActivity activity = Robolectric.buildActivity(InvokeActivity.class, push).setup().get();
        // The activity is still open here; it finishes only after the start-up tasks end and the
        // feed is opened.
        assertFalse(activity.isFinishing());

        awaitProjectReady(activity.bootConfig);

        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendVideoFeedActivity.class.getName(), feed.getComponent().getClassName());
        // The extra is read with a default of false, so it must have been set to true.
        assertTrue(feed.getBooleanExtra("FIRST_LAUNCH", false));
        assertEquals("42", feed.getStringExtra("RECOMMEND_ITEM_ID"));
        assertEquals("Hello", feed.getStringExtra("PAGE_TITLE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appForegroundAndBackgroundFollowTheActivities() {
        // The host installs the manifest's providers before the app runs; Robolectric only does so
        // on first use, so this one is set up as the device would.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.uc.vidchat.lifecycle-process");
        // sentHits is static and collects across tests, so it is cleared to find only this start's
        // application hit.
        UTAnalytics.sentHits.clear();
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();
        // Runs the work that the activity's start posted to the main looper, including the
        // foreground report.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, last(StateFlags.initFlag));
        Map<String, String> hit = UTAnalytics.sentHits.stream()
                .filter(h -> "application".equals(h.get("ev_ct"))).findFirst().get();
        // get throws if no application hit was sent, failing the test before the type check.
        assertEquals("1", hit.get("type"));

        controller.pause().stop();
        // Advancing the fake clock two seconds passes the delay ProcessLifecycleOwner waits before
        // it reports the app stopped, which turns the flag false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Boolean.FALSE, last(StateFlags.initFlag));
    }

    @Test
    public void theGraphInjectsEveryActivityItMaps() {
        VidchatApp app = (VidchatApp) RuntimeEnvironment.getApplication();
        // Eleven activity types, each of which must inject without an exception.
        Class<?>[] mapped = {LaunchActivity.class, MainActivity.class, RecommendVideoFeedActivity.class,
                ForumVideoFeedActivity.class, FeedbackActivity.class, WebHomeActivity.class,
                PrivacyPolicyActivity.class, InvokeActivity.class, ReaderActivity.class, DebugActivity.class,
                DetailActivity.class};
        for (Class<?> type : mapped) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) type).get();
            // The dispatching injector throws when the graph has no entry for the type, which
            // fails the test.
            app.androidInjector().inject(activity);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        app.androidInjector().inject(main);
        // A separate MainActivity is injected and checked so that a field is seen to be filled,
        // not only that inject didn't throw.
        assertNotNull(main.viewModelFactory);
    }
}
