package com.uc.vidchat.business.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.account.manager.AccountManager2;
import app.comment.feed.AudioCommentViewHolder;
import app.feed.holder.VideoViewHolder;

import com.google.android.exoplayer2.Player;
import com.uc.vidchat.business.usercenter.login.LoginActivity;

import com.uc.vidchat.Await;
import com.uc.vidchat.Touch;
import com.ut.mini.UTAnalytics;
import com.uc.vidchat.business.FeedServer;
import com.uc.vidchat.business.reader.ReaderActivity;
import com.uc.vidchat.VidchatApp;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.AudioCommentList;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;

import app.data.VideoProductSource;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;
import app.prefs2.AppPreferences;
import app.di.DatabaseModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendVideoFeedActivityTest {
    public static final String FEED = "{\"status\":200000,\"data\":{\"reco_id\":\"r1\",\"reco_tm\":\"5\",\"trace_pv\":\"t\",\"has_more\":true,"
            + "\"forum_info_list\":[{\"forum_id\":7,\"forum_name\":\"Cats\",\"logo_path\":\"\",\"description\":\"d\",\"is_join\":false}],"
            + "\"user_info_list\":[{\"user_id\":\"u1\",\"user_name\":\"Ann\",\"user_logo\":\"\"}],"
            + "\"item_list\":[%s]}}";
    public static final String ITEM = "{\"item_id\":%d,\"item_type\":1,\"forum_id\":7,\"user_id\":\"u1\",\"title\":\"clip %d\","
            + "\"video_path\":\"http://localhost:9/%d.mp4\",\"picture_path\":\"\",\"thumbup\":3,\"high\":640,\"width\":360}";

    static final String COMMENT = "{\"comment_id\":%d,\"fromUser\":\"%s\",\"item_id\":1,\"like\":0,"
            + "\"extra_info\":{\"province\":\"P\",\"voice_path\":\"\",\"voice_time\":3}}";

    static final String JOIN_GUIDE = "ad2f3b6b1a1d446b4dff8651b05f45cc";

    @Rule public final FeedServer server = new FeedServer();

    public static String feed(long... ids) {
        StringBuilder items = new StringBuilder();
        for (long id : ids) {
            items.append(items.length() > 0 ? "," : "").append(String.format(ITEM, id, id, id));
        }
        return String.format(FEED, items);
    }

    /**
     * The feed opened plainly shows the served list; a like and a forum join on the first
     * row reach the server with its item and forum.
     */
    @Test
    public void feedLikeAndJoin() {
        AppPreferences.Companion.setBoolean(JOIN_GUIDE, true);
        RecommendVideoFeedActivity activity = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup().get();
        Await.until(() -> activity.feedAdapter.getItemCount() >= 3);
        assertEquals(1L, activity.feedAdapter.getData().get(0).getItemId());
        RecyclerView list = (RecyclerView) activity.binding.pager.getChildAt(0);
        Await.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        VideoViewHolder holder = (VideoViewHolder) list.findViewHolderForAdapterPosition(0);

        UTAnalytics.sentHits.clear();
        Touch.tap(holder.binding.interactionBinding.like);
        assertTrue(server.await("GET /api/v1/vulcano/video/like/up").contains("item_id=1"));
        // The like came from its button, not from a tap on the video's double-tap view under it.
        assertFalse(UTAnalytics.sentHits.stream().anyMatch(hit -> hit.containsValue("like_dbclick")));
        assertTrue(holder.product.getHasLiked());
        assertEquals(4, holder.product.getLikeCount());
        // The heart has played to its liked frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(9, holder.binding.interactionBinding.likeAnimation.getFrame());

        Touch.tap(holder.binding.followButton);
        assertTrue(server.await("GET /api/v1/vulcano/forum/join/in").contains("forum_id=7"));
        Await.until(() -> holder.product.getForumEntity().getJoinInFlag() == 1);
        // Joined: the button hides and the join guide shows, once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, holder.binding.followButton.getVisibility());
        assertFalse(AppPreferences.Companion.getBoolean(JOIN_GUIDE, true));
    }

    /**
     * The row actions: a double tap likes, quick share and the share sheet go out, and a
     * download of the unreachable video stops its looping animation.
     */
    @Test
    public void rowActions() {
        RecommendVideoFeedActivity activity = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup().get();
        Await.until(() -> activity.feedAdapter.getItemCount() >= 3);
        RecyclerView list = (RecyclerView) activity.binding.pager.getChildAt(0);
        Await.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        VideoViewHolder holder = (VideoViewHolder) list.findViewHolderForAdapterPosition(0);

        Touch.tap(holder.binding.likeView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        Touch.tap(holder.binding.likeView);
        assertTrue(server.await("GET /api/v1/vulcano/video/like/up").contains("item_id=1"));
        assertTrue(holder.product.getHasLiked());

        // Quick share with no share app installed opens the web target's page in the reader.
        Touch.tap(holder.binding.interactionBinding.commentCount);
        assertEquals(1, holder.product.getQuickShareCount());
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());

        Touch.tap(holder.binding.interactionBinding.share);
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(activity.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Touch.tap(holder.binding.interactionBinding.download);
        Await.until(() -> holder.binding.interactionBinding.downloadAnimation.getRepeatCount() == 0);
        assertEquals(1, holder.product.getDownloadCount());
        assertEquals(activity.getString(com.garbeto.media.R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The one-time tips: settling on page 1 shows the guide, on page 4 the tip, and once the
     * feed closes a newly opened feed builds no tips.
     */
    @Test
    public void tipShowsOnce() {
        AppPreferences.Companion.setBoolean("9d4a750f39133839e7eec920dc7f7bf1", true);
        ActivityController<RecommendVideoFeedActivity> first = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup();
        RecommendVideoFeedActivity activity = first.get();
        Await.until(() -> activity.feedAdapter.getItemCount() >= 3);
        PopupWindow guide = activity.onBoardingService.guidePopup;
        assertFalse(guide.isShowing());

        activity.binding.pager.setCurrentItem(1, true);
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return guide.isShowing();
        });
        assertFalse(activity.onBoardingService.hintOnePending);
        // Page 4 shows the second tip; both shown, the flag clears at once.
        Await.until(() -> activity.feedAdapter.getItemCount() >= 5);
        activity.binding.pager.setCurrentItem(4, true);
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity.onBoardingService.tipPopup.isShowing();
        });
        assertFalse(AppPreferences.Companion.getBoolean("9d4a750f39133839e7eec920dc7f7bf1", true));
        first.pause().stop().destroy();

        RecommendVideoFeedActivity again = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup().get();
        assertFalse(again.onBoardingService.enabled);
        assertNull(again.onBoardingService.guidePopup);
    }

    /**
     * On the home feed: the first video's comments fill the strip; a tap plays one and, few
     * being left, asks the next ones; its time counts down once the player is ready, and at its
     * end the next one plays. Logged out,
     * a commenter's avatar opens the profile, one's own the login.
     */
    @Test
    public void commentStripPlaysInTurnAndOpensProfiles() {
        AppPreferences.Companion.putString("baafac10c461b60667cc82faeef6b117S", "u2");
        AccountManager2.getInstance().loggedIn = false;
        server.videos = feed(1, 2, 3).replaceFirst("\"width\":360}", "\"width\":360,\"commentary_list\":{\"total\":2,"
                + "\"last_idx\":9,\"comments\":[" + COMMENT.replace("%d", "5").replace("%s", "u1") + ","
                + COMMENT.replace("%d", "6").replace("%s", "u2") + "]}}")
                .replace("\"user_info_list\":[", "\"user_info_list\":[{\"user_id\":\"u2\",\"user_name\":\"Me\",\"user_logo\":\"\"},");
        server.comments = "{\"status\":200000,\"data\":{\"total\":3,\"last_idx\":-1,\"comments\":["
                + COMMENT.replace("%d", "7").replace("%s", "u1") + "],\"user_info_list\":[{\"user_id\":\"u1\",\"user_name\":\"Ann\",\"user_logo\":\"\"}]}}";
        RecommendVideoFeedActivity activity = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup().get();
        RecyclerView strip = activity.binding.commentRegion.commentList;
        Await.until(() -> strip.findViewHolderForAdapterPosition(0) != null);
        AudioCommentViewHolder first = (AudioCommentViewHolder) strip.findViewHolderForAdapterPosition(0);

        Touch.tap(first.binding.playerContainer);
        assertEquals(AudioCommentViewHolder.PlaybackState.PLAYING, first.state);
        // Few comments left: the next ones are asked and appended.
        String list = server.await("GET /api/v1/vulcano/comment/list");
        assertTrue(list, list.contains("item_id=1") && list.contains("query_idx=9"));
        Await.until(() -> strip.getAdapter().getItemCount() == 3);
        activity.commentService.onPlayerStateChanged(true, Player.STATE_READY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("2\"", first.binding.titleText.getText().toString());
        activity.commentService.onPlayerStateChanged(true, Player.STATE_ENDED);
        assertEquals(1, activity.commentService.playingIndex);
        assertEquals(AudioCommentViewHolder.PlaybackState.STOP, first.state);
        AudioCommentViewHolder second = (AudioCommentViewHolder) strip.findViewHolderForAdapterPosition(1);
        assertEquals(AudioCommentViewHolder.PlaybackState.PLAYING, second.state);

        Touch.tap(first.binding.userLogo);
        Intent profile = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("PAGE_URL").endsWith("/user/u1"));
        Touch.tap(second.binding.userLogo);
        Intent login = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    static void write(VideoProductSource store, VideoProduct product) throws InterruptedException {
        Thread write = new Thread(() -> store.insertVideos(List.of(product)));
        write.start();
        write.join();
    }

    /**
     * The cache: consumed videos stored in the database are shown without asking the server,
     * their audio comments read back through the JSON adapter.
     */
    @Test
    public void cachedVideosComeFirst() throws InterruptedException {
        DatabaseModule module = new DatabaseModule();
        VideoProductSource store = module.provideVideoDao(module.provideDatabase((VidchatApp) RuntimeEnvironment.getApplication()));
        AudioComment comment = new AudioComment(5, "u1", "", "Ann", false, null, null, null, 3, "/c.aac", "P", false, false, 2L, false);
        VideoProduct cached = new VideoProduct(77, 1, 640, 360, "", "http://localhost:9/77.mp4", "U1", "Ann", "", 1, 0,
                new AudioCommentList(5, new ArrayList<>(List.of(comment))), 3, "r", "5", true, 3, 0, 0, 0, false, "cached",
                new ForumEntity(7, "", "Cats", "d", 3, 1, 0));
        write(store, cached);
        try {
            RecommendVideoFeedActivity activity = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup().get();
            Await.until(() -> activity.feedAdapter.getItemCount() > 0);
            VideoProduct first = activity.feedAdapter.getData().get(0);
            assertEquals(77L, first.getItemId());
            assertEquals(5, first.getAudioComment().getLastIndex());
            assertEquals("/c.aac", first.getAudioComment().getCommentList().get(0).getVoiceUrl());
            // One item left: the next page is asked at once.
            server.await("GET /api/v1/vulcano/video/feed");
        } finally {
            // The database outlives the test; the row no longer counts as cached.
            cached.setConsumed(false);
            write(store, cached);
        }
    }

    /**
     * The cache as the feed fills it: the video shown is stored as consumed, and the next
     * open shows it from the database before the served feed.
     */
    @Test
    public void shownVideoIsReadOnNextOpen() throws InterruptedException {
        ActivityController<RecommendVideoFeedActivity> first = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup();
        Await.until(() -> first.get().feedAdapter.getItemCount() >= 3 && first.get().currentIndex == 0);
        java.util.concurrent.CountDownLatch written = new java.util.concurrent.CountDownLatch(1);
        first.get().viewModel.repository.scheduler.workerExecutor.execute(written::countDown);
        assertTrue(written.await(20, java.util.concurrent.TimeUnit.SECONDS));
        first.pause().stop().destroy();

        server.videos = feed(4, 5, 6);
        RecommendVideoFeedActivity again = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup().get();
        Await.until(() -> again.feedAdapter.getItemCount() >= 4);
        assertEquals(1L, again.feedAdapter.getData().get(0).getItemId());
        assertEquals(4L, again.feedAdapter.getData().get(1).getItemId());
    }

    /**
     * RECOMMEND_ITEM_ID: the home feed opened by its intent puts that item first, fills it
     * from its details, and the served feed follows it.
     */
    @Test
    public void intentItemIsPlacedFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendVideoFeedActivity.class)
                .putExtra("RECOMMEND_ITEM_ID", "42");
        RecommendVideoFeedActivity activity = Robolectric.buildActivity(RecommendVideoFeedActivity.class, intent).setup().get();
        // The item's details and the feed are asked at once: either may come first.
        Await.until(() -> activity.feedAdapter.getItemCount() >= 4 && activity.feedAdapter.getData().get(0).getForumEntity().getId() != -1);

        VideoProduct first = activity.feedAdapter.getData().get(0);
        assertEquals(42L, first.getItemId());
        assertEquals(7L, first.getForumEntity().getId());
        // The next page may already follow these four (prefetch).
        assertEquals(3L, activity.feedAdapter.getData().get(3).getItemId());
        assertEquals(Integer.valueOf(0), activity.pendingItemIndexes.get("42"));
        assertEquals(0, activity.binding.pager.getCurrentItem());
    }

    /**
     * RECOMMEND_ITEM_ID: details whose item sits in a forum they do not list give no video;
     * the request ends in an error and the placeholder stays.
     */
    @Test
    public void intentItemOutsideListedForumsIsAnError() {
        server.details = feed(42).replace("\"forum_id\":7,\"user_id\"", "\"forum_id\":8,\"user_id\"");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendVideoFeedActivity.class)
                .putExtra("RECOMMEND_ITEM_ID", "42");
        RecommendVideoFeedActivity activity = Robolectric.buildActivity(RecommendVideoFeedActivity.class, intent).setup().get();
        server.await("GET /api/v1/vulcano/video/details");
        Await.until(() -> activity.viewModel.getResourceFromSpecial().getValue().status != ResourceStatus.LOADING);
        assertEquals(ResourceStatus.ERROR, activity.viewModel.getResourceFromSpecial().getValue().status);
        assertEquals(42L, activity.feedAdapter.getData().get(0).getItemId());
        assertEquals(-1L, activity.feedAdapter.getData().get(0).getForumEntity().getId());
    }

    /** A served page with no items is an empty success, not a failed request. */
    @Test
    public void emptyFeedPageIsEmptySuccess() {
        server.videos = feed();
        RecommendVideoFeedActivity activity = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup().get();
        server.await("GET /api/v1/vulcano/video/feed");
        Await.until(() -> activity.viewModel.getResourceVideoProducts().getValue().status != ResourceStatus.LOADING);
        Resource<List<VideoProduct>> page = activity.viewModel.getResourceVideoProducts().getValue();
        assertEquals(page.message, ResourceStatus.SUCCESS, page.status);
        assertTrue(page.data.isEmpty());
    }
}
