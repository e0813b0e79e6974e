package com.uc.vidchat.business.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;

import app.feed.holder.RecordPopupController;
import app.media.playback.AudioRecordManager;

import com.uc.vidchat.Await;
import com.uc.vidchat.business.FeedServer;
import com.uc.vidchat.business.account.core.data.source.local.AccountDatabase;
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.model.entity.AudioComment;

import app.account.db.AccountDaoImpl;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class RecommendAudioRecordTest {
    @Rule public final FeedServer server = new FeedServer();

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
    }

    static MotionEvent touch(int action) {
        return MotionEvent.obtain(0, 0, action, 300, 10, 0);
    }

    /** The microphone allowed and giving bytes, a visitor signed in, the home feed open. */
    static RecommendVideoFeedActivity startRecordingFeed() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        AccountInfo visitor = new AccountInfo();
        visitor.userId = "v1";
        visitor.visitorFlag = 1;
        visitor.avatarUrl = "";
        visitor.nickName = "Guest";
        Thread store = new Thread(() -> ((AccountDaoImpl) AccountDatabase.Companion.getInstance().accountDao()).insert(visitor));
        store.start();
        store.join();

        RecommendVideoFeedActivity activity = Robolectric.buildActivity(RecommendVideoFeedActivity.class).setup().get();
        Await.until(() -> activity.feedAdapter.getItemCount() >= 3);
        return activity;
    }

    /**
     * The clip rule: a clip under two seconds is dropped when released, with nothing added
     * or uploaded.
     */
    @Test
    public void tooShortClipIsDropped() throws InterruptedException {
        RecommendVideoFeedActivity activity = startRecordingFeed();
        AudioRecordManager recorder = activity.audioRecordManager;
        RecordPopupController popup = (RecordPopupController) recorder.getPlaybackListener();
        activity.binding.commentRegion.sendButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        Await.until(() -> popup.popupWindow != null && recorder.getHandler().hasMessages(8));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Await.until(() -> recorder.getController().getDuration() > 0);
        activity.binding.commentRegion.sendButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // The clip ends and the popup closes; a kept one would then be added.
        Await.until(() -> popup.popupWindow == null);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
            assertEquals(0, activity.feedAdapter.getData().get(0).getTotalOfLocalComments());
        }
        assertEquals(0, activity.feedAdapter.getData().get(0).getAudioComment().getCommentList().size());
        assertNull(server.find("POST /v1/upload/audio"));
    }

    /** The recording popup covers the screen but lets touches through to the screen under it. */
    @Test
    public void theRecordingPopupTakesNoTouches() throws InterruptedException {
        RecommendVideoFeedActivity activity = startRecordingFeed();
        RecordPopupController popup = (RecordPopupController) activity.audioRecordManager.getPlaybackListener();
        activity.binding.commentRegion.sendButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        Await.until(() -> popup.popupWindow != null);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.popupWindow.getContentView().getRootView().getLayoutParams();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        activity.binding.commentRegion.sendButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        Await.until(() -> popup.popupWindow == null);
    }

    /**
     * Holding the record button with the microphone allowed opens the popup and counts the
     * seconds; released after 3 s, the clip is added to the strip, uploaded and posted as a comment
     * on the item playing.
     */
    @Test
    public void holdToRecordPostsTheComment() throws InterruptedException {
        RecommendVideoFeedActivity activity = startRecordingFeed();
        RecordPopupController popup = (RecordPopupController) activity.audioRecordManager.getPlaybackListener();

        activity.binding.commentRegion.sendButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The recorder's start posts the countdown's first tick (message 8).
        Await.until(() -> popup.popupWindow != null && activity.audioRecordManager.getHandler().hasMessages(8));
        // One second at a time: each tick posts the next one a second after it runs.
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(" 3“ / 60”", popup.binding.messageView.getText().toString());

        // The microphone's bytes reach the clip on the recorder's own threads.
        Await.until(() -> activity.audioRecordManager.getController().getDuration() > 0);
        activity.binding.commentRegion.sendButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        String upload = server.await("POST /v1/upload/audio");
        assertTrue(upload, upload.contains("app=vidchat"));
        AudioComment local = activity.feedAdapter.getData().get(0).getAudioComment().getCommentList().get(0);
        assertEquals(3, local.getDuration());
        server.await("POST /api/v1/vulcano/comment/add");
    }
}
