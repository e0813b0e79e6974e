/*
 * Drives VideoShareHelper and the share code under it against fake installed apps, a local
 * MockWebServer and the activity's recorded started intents. installTarget registers an exported
 * ACTION_SEND activity for a package and refreshes InstalledPackages, so the share code sees that
 * package as a target. shareOnce runs a direct share and returns the intent it started for result.
 * setUp swaps RxJava's io scheduler for the trampoline and tearDown resets it, so work scheduled
 * on io runs on the calling thread. The tests cover direct and panel share targets, the web
 * fallback, media download and attach, saving under storage permission, and like and forum-join
 * calls with their listener and analytics effects.
 */
package f.r.j.c.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.uc.vidchat.Await.until;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.uc.base.share.ShareActivityResultProxy;
import com.uc.vidchat.model.entity.VideoProduct;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.di.NetworkModule;
import app.download.DownloadListener;
import app.share.panel.ShareDialog;
import com.uc.base.share.bean.QueryShareItem;
import com.uc.vidchat.model.entity.ForumEntity;
import com.ut.mini.UTAnalytics;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import share.impl.IntentShare;
import share.media.download.DownloadProgressDialog;

import app.config2.DynamicConfig;
import app.share2.ShareConstants;
import com.uc.vidchat.business.reader.ReaderActivity;
import app.share2.ShareController;
import com.uc.base.share.bean.ShareEntity;
import app.packages.CommonUtils;
import app.packages.InstalledPackages;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class VideoShareHelperTest {
    /**
     * A fresh FragmentActivity per test; its fragment manager holds the permission prompt in the
     * refused-storage test.
     */
    private FragmentActivity activity;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Replaces the io scheduler so io work runs synchronously on the calling thread;
        // tearDown's reset restores it for other tests.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        activity = Robolectric.setupActivity(FragmentActivity.class);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    /** The views of a tree whose tag is a share item of the given package. */
    private static View findItem(View view, String pkg) {
        // Depth-first search that returns the first match in child order, or null when no view in
        // the tree matches.
        if (view.getTag() instanceof QueryShareItem && pkg.equals(((QueryShareItem) view.getTag()).mPackageName)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), pkg);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the item id varies; every other field is zero, null, false or fixed text.
     */
    private static VideoProduct product(long itemId) {
        return new VideoProduct(itemId, 0, 0, 0, null, "http://127.0.0.1:1/v.mp4", null, null, null, 0, 0, null,
                0, "r1", "t1", false, 0, 0, 0, 0, false, "title", null, false);
    }

    /** Installs a fake app that takes text/plain ACTION_SEND. */
    private static void installTarget(String pkg) {
        installTarget(pkg, "text/plain");
    }

    /**
     * Registers an exported activity named after the package, with a DEFAULT-category ACTION_SEND
     * filter for the given MIME type. It then refreshes InstalledPackages so the share code sees
     * the package.
     */
    private static void installTarget(String pkg, String type) {
        ShadowPackageManager pm = shadowOf(CommonUtils.get().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
        pm.addActivityIfNotPresent(component);
        android.content.pm.ActivityInfo info = new android.content.pm.ActivityInfo();
        info.packageName = pkg;
        info.name = component.getClassName();
        info.exported = true;
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType throws a checked exception on a malformed type; here that becomes an
        // assertion failure.
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(component, filter);
        InstalledPackages.getInstance();
        InstalledPackages.refreshPackages();
    }

    /**
     * Runs a direct share and idles the main looper so posted work completes. It then takes, and
     * removes, the next intent started for result, returning null if none was started.
     */
    private Intent shareOnce(VideoProduct product, Runnable onSuccess) {
        new VideoShareHelper(null, null).shareVideo(activity, product, onSuccess);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        return sent == null ? null : sent.intent;
    }

    @Test
    public void directShareSendsTheVideoLinkToTheFirstInstalledPreferredApp() {
        DynamicConfig.Companion.set("video_out_share_link_prefix", "http://share.test/v/");
        // Two preferred packages are installed, and the intent goes to the one installed second.
        // The choice follows the helper's own preference, not install order.
        installTarget("jp.naver.line.android");
        installTarget("com.whatsapp");
        AtomicBoolean done = new AtomicBoolean();

        Intent intent = shareOnce(product(42), () -> done.set(true));

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the configured prefix, then item id 42, then a query.
        assertTrue(text, text.contains("http://share.test/v/42?"));
        // Exactly one referrer= appears before the first space, that is, inside the link itself.
        assertEquals(text, text.indexOf("referrer="), text.lastIndexOf("referrer=", text.indexOf(' ')));
        // Delivering a successful result through the shared result proxy is what runs the
        // onSuccess passed to shareVideo.
        ShareActivityResultProxy.InstanceHolder.sInstance.onActivityResult(59998, Activity.RESULT_OK, null);
        assertTrue(done.get());
    }

    @Test
    public void aPickMadeOnThePanelIsTheNextDirectTargetWhileInstalled() {
        installTarget("com.whatsapp");
        installTarget("jp.naver.line.android");
        // The pick made on the panel is recorded, so the next direct share goes to that package
        // even though another preferred one is installed. Its referrer carries that app's channel.
        new ShareController().handleSpecialTarget(activity, new ShareEntity(), "jp.naver.line.android");

        Intent intent = shareOnce(product(7), null);

        assertEquals("jp.naver.line.android", intent.getPackage());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("referrer=utm_source@line"));
    }

    @Test
    public void withNoPreferredAppInstalledTheWebSharerOpensInTheReader() {
        // No target is installed in this test, and the refresh makes the helper see that.
        InstalledPackages.getInstance();
        InstalledPackages.refreshPackages();

        new VideoShareHelper(null, null).shareVideo(activity, product(9), null);
        shadowOf(Looper.getMainLooper()).idle();

        // With no target, the helper opens ReaderActivity with the web sharer's page URL. That URL
        // carries item id 9 and exactly one referrer.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        String page = intent.getStringExtra("PAGE_URL");
        assertTrue(page, page.startsWith(ShareConstants.facebookShareUrl));
        assertTrue(page, page.contains("9?uc_param_str="));
        assertEquals(page, page.indexOf("referrer="), page.lastIndexOf("referrer="));
    }

    /** The panel lists the installed targets; a pick sends the link tagged with its channel. */
    @Test
    public void aPickOnTheSharePanelSendsTheLinkTaggedWithThePickedApp() throws Exception {
        DynamicConfig.Companion.set("video_out_share_link_prefix", "http://share.test/v/");
        installTarget("com.whatsapp");
        new VideoShareHelper(null, null).shareIndirect(activity, product(5));
        // The panel can appear after posted work runs, so the test polls until it is showing.
        until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog panel = ShadowDialog.getLatestDialog();

        // Clicking the row tagged with the package sends the share; idling runs what the click
        // posts.
        findItem(panel.getWindow().getDecorView(), "com.whatsapp").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp", intent.getComponent().getPackageName());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the prefix, item id 5, a fixed uc_param_str query, then the picked channel's
        // referrer just before the first space. The text also carries a store details link with
        // the same referrer and this app's package id.
        assertTrue(text, text.startsWith("http://share.test/v/5?uc_param_str=vesvla&"));
        assertTrue(text, text.contains("&referrer=utm_source@whatsapp "));
        assertEquals(text, text.indexOf("referrer="), text.lastIndexOf("referrer=", text.indexOf(' ')));
        assertTrue(text, text.contains("details?referrer=utm_source@whatsapp&id=" + activity.getPackageName()));
        // The panel also lists the copy-link row.
        assertTrue(findItem(panel.getWindow().getDecorView(), ShareConstants.copyLinkTag) != null);
    }

    /** A stream without a local file is downloaded under a progress dialog, then attached. */
    @Test
    public void aVideoStreamIsDownloadedThenAttachedThroughTheFileProvider() throws Exception {
        installTarget("com.whatsapp", "video/*");
        server.enqueue(new MockResponse().setBody("video bytes"));
        ShareEntity entity = new ShareEntity();
        entity.shareType = "video/*";
        entity.streamUrl = server.url("/clip.mp4").toString();

        // The entity has a stream URL but no local file, so the share downloads it first. The
        // progress dialog is already showing when share returns, and the test polls for the intent
        // that follows the download.
        new IntentShare("com.whatsapp", null).share(activity, entity, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("content://" + activity.getPackageName() + ".usharefileprovider",
                intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().replaceAll("(//[^/]*)/.*", "$1"));
        // The download wrote the server's body to entity.filePath, and by the time the intent is
        // sent the dialog is no longer showing.
        assertEquals("video bytes", new String(java.nio.file.Files.readAllBytes(new File(entity.filePath).toPath()), "UTF-8"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** The error path: a failed download sends nothing and reports 2001. */
    @Test
    public void aFailedMediaDownloadReportsItsCodeAndSendsNothing() throws Exception {
        // A 500 reply makes the download fail; the callback reports failure type 2001 and no
        // activity is started.
        server.enqueue(new MockResponse().setResponseCode(500));
        ShareEntity entity = new ShareEntity();
        entity.shareType = "video/*";
        entity.streamUrl = server.url("/clip.mp4").toString();
        AtomicReference<Integer> failure = new AtomicReference<>();

        new IntentShare("com.whatsapp", null).share(activity, entity, new app.share2.NoOpShareCallback() {
            @Override
            public void onShareFail(int failType, String target, String msg, String channel) {
                failure.set(failType);
            }
        });
        until(() -> failure.get() != null);

        assertEquals(2001, (int) failure.get());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    /** With the storage permission granted the video is saved and its listener told; a second save gets its own name. */
    @Test
    public void saveVideoDownloadsIntoTheDownloadFolderOnceStorageIsGranted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A fresh device: nothing made the download folder yet.
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "vidchat/download");
        assertTrue(!folder.exists());
        VideoProduct video = product(3);
        video.setVideoUrl(server.url("/v/3.mp4").toString());
        VideoShareHelper helper = new VideoShareHelper(null, null);
        // The same URL is saved twice. The first file takes its name from the URL, 3.mp4; because
        // that file then exists, the second gets the _1 suffix. Each round queues its own
        // response.
        for (String expected : new String[]{"3.mp4", "3_1.mp4"}) {
            server.enqueue(new MockResponse().setBody("saved video"));
            AtomicReference<String> saved = new AtomicReference<>();
            // The listener is keyed by the video URL and receives the saved path on success.
            helper.addUrlListener(video.getVideoUrl(), listener(saved));
            AtomicBoolean granted = new AtomicBoolean();

            helper.downloadWithPermission(activity, video, () -> granted.set(true));
            until(() -> saved.get() != null);

            assertTrue(granted.get());
            assertEquals(new File(folder, expected).getPath(), saved.get());
            assertEquals("saved video", new String(java.nio.file.Files.readAllBytes(new File(saved.get()).toPath()), "UTF-8"));
        }
    }

    /** A refused prompt starts no download and reports the permission error. */
    @Test
    public void aRefusedStoragePromptDownloadsNothing() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoProduct video = product(4);
        VideoShareHelper helper = new VideoShareHelper(null, null);
        AtomicReference<String> saved = new AtomicReference<>();
        helper.addUrlListener(video.getVideoUrl(), listener(saved));

        // The denied permissions lead the helper to add a prompt fragment. It is the only
        // fragment, so index 0 picks it, and a denied result is fed to it directly.
        helper.downloadWithPermission(activity, video, null);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment prompt = activity.getSupportFragmentManager().getFragments().get(0);
        prompt.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        // The URL listener receives a SecurityException, and the server never saw a request.
        assertEquals("error SecurityException", saved.get());
        assertEquals(0, server.getRequestCount());
    }

    /**
     * Records the saved path on success, or "error " plus the exception's simple class name on
     * failure; progress is ignored.
     */
    private static DownloadListener listener(AtomicReference<String> result) {
        return new DownloadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(String path) {
                result.set(path);
            }

            @Override
            public void onError(Throwable e) {
                result.set("error " + e.getClass().getSimpleName());
            }
        };
    }

    /** Like goes to the video server; join toggles the forum and tells its listener. */
    @Test
    public void likeAndJoinReachTheServerAndAJoinedForumIsDispatched() throws Exception {
        // Two OK replies served in order: the first answers the like, the second the join.
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":\"ok\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":\"ok\"}"));
        // master_url points the requests at the mock server and is set before provideIFlowServer
        // builds the server interface.
        DynamicConfig.Companion.set("master_url", server.url("/").toString());
        VideoShareHelper helper = new VideoShareHelper(new NetworkModule().provideIFlowServer(), null);
        VideoProduct video = product(11);
        // The last constructor value, 0 here, is the join flag. Not yet joined, so joinOrQuitForum
        // calls join/in, and afterwards the flag reads 1.
        video.setForumEntity(new ForumEntity(77, "", "Cats", "", 0, 0, 0));
        List<ForumEntity> changed = new ArrayList<>();
        ForumJoinEventCenter.ForumJoinListener listener = changed::add;
        // The listener is registered under forum id 77 and receives the changed forum after the
        // join; it is removed at the end.
        helper.addResultCallback(77, listener);

        assertTrue(helper.likeVideo(video).blockingFirst().isSuccess());
        // The like request is taken first because requests come off the server in the order they
        // arrived.
        RecordedRequest like = server.takeRequest();
        assertTrue(like.getPath(), like.getPath().startsWith("/api/v1/vulcano/video/like/up?"));
        assertTrue(like.getPath(), like.getPath().contains("item_id=11") && like.getPath().contains("forum_id=77"));

        helper.joinOrQuitForum(video);
        until(() -> !changed.isEmpty());
        assertTrue(server.takeRequest().getPath().startsWith("/api/v1/vulcano/forum/join/in?"));
        assertEquals(1, changed.get(0).getJoinInFlag());
        helper.removeResultCallback(listener);
    }

    /** A video without a reco id joins its forum and the join is still recorded. */
    @Test
    public void aJoinWithoutRecoIdIsRecorded() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":\"ok\"}"));
        DynamicConfig.Companion.set("master_url", server.url("/").toString());
        VideoShareHelper helper = new VideoShareHelper(new NetworkModule().provideIFlowServer(), null);
        VideoProduct video = product(13);
        // No reco id, yet the join still records exactly one analytics hit carrying item id 13,
        // with forum id 79 as chat_id.
        video.setRecoId(null);
        video.setForumEntity(new ForumEntity(79, "", "Birds", "", 0, 0, 0));
        // The static hit list is cleared so only this join's hit is counted.
        UTAnalytics.sentHits.clear();

        helper.joinOrQuitForum(video);

        assertTrue(server.takeRequest().getPath().startsWith("/api/v1/vulcano/forum/join/in?"));
        assertEquals(1, UTAnalytics.sentHits.size());
        assertEquals("13", UTAnalytics.sentHits.get(0).get("item_id"));
        assertEquals("79", UTAnalytics.sentHits.get(0).get("chat_id"));
    }

    /** A refused join keeps the flag and still tells the listener. */
    @Test
    public void aFailedJoinKeepsTheFlagAndStillDispatches() throws Exception {
        // A 500 reply makes the join call fail.
        server.enqueue(new MockResponse().setResponseCode(500));
        DynamicConfig.Companion.set("master_url", server.url("/").toString());
        VideoShareHelper helper = new VideoShareHelper(new NetworkModule().provideIFlowServer(), null);
        VideoProduct video = product(12);
        // Join flag 1 means already joined, so the helper calls join/out. The failure leaves the
        // flag at 1, and the listener is still called.
        ForumEntity forum = new ForumEntity(78, "", "Dogs", "", 0, 0, 1);
        video.setForumEntity(forum);
        List<ForumEntity> changed = new ArrayList<>();
        ForumJoinEventCenter.ForumJoinListener listener = changed::add;
        helper.addResultCallback(78, listener);

        helper.joinOrQuitForum(video);
        until(() -> !changed.isEmpty());

        assertTrue(server.takeRequest().getPath().startsWith("/api/v1/vulcano/forum/join/out?"));
        assertEquals(1, forum.getJoinInFlag());
        helper.removeResultCallback(listener);
    }
}
