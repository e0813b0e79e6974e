/*
 * Starts audio recording when the comment region's send button is pressed, after checking the
 * microphone permission. On touch down it checks the permission, then starts recording and pauses
 * playback. Movement sends one of two messages to the recorder, and release or cancel sends
 * another message and cancels the recording. A RecordPopupController that wraps this service is
 * set as the recorder's playback listener, and MicPermissionObserver receives the runtime
 * permission result. onDestroy runs on the lifecycle's ON_DESTROY, detaches that listener and
 * nulls the references. reportRecordResult sends an analytics control hit.
 */
package com.uc.vidchat.business.recommend;

import android.Manifest;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.uc.vidchat.R;
import com.uc.vidchat.business.comment.CommentInteractiveService;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import app.base.toast.ToastUtil;
import app.packages.CommonUtils;
import app.permission.PermissionItem;
import app.feed.holder.MicPermissionObserver;
import app.feed.holder.RecordPopupController;
import app.core.base.AppExecutors;
import app.media.playback.AudioRecordManager;
import app.ui.binding.RecommendBindingBase;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

public class RecommendAudioRecordService implements LifecycleObserver {
    public Context context;
    public RecommendBindingBase binding;
    public AppExecutors scheduler;
    public CommentInteractiveService commentService;
    public RecommendVideoPlaybackService playbackService;
    public RxPermissions permissionHelper;
    public AudioRecordManager recordHandler;
    /**
     * X of the press point from the touch-down event, compared with later move events; set back to
     * 0 on release.
     */
    public int startX = 0;

    public RecommendAudioRecordService(Context context, RecommendBindingBase binding, AppExecutors scheduler, CommentInteractiveService commentService, RecommendVideoPlaybackService playbackService, AudioRecordManager recorder) {
        this.context = context;
        this.binding = binding;
        this.scheduler = scheduler;
        this.commentService = commentService;
        this.playbackService = playbackService;
        // The context must be a FragmentActivity, or this cast throws.
        this.permissionHelper = new RxPermissions((FragmentActivity) this.context);
        this.recordHandler = recorder;
        this.binding.commentRegion.sendButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case 0://ACTION_DOWN
                    // When this check is false, both permission branches are skipped and recording
                    // starts straight away.
                    if (CommonUtils.marshmallowOrLater()) {
                        boolean hasAudioPermission = this.permissionHelper.isGranted(Manifest.permission.RECORD_AUDIO);
                        // Case one: no permission and the microphone is reported denied. The code
                        // sends an analytics hit, marks the permission as requested and asks for
                        // it, and recording does not start on this press.
                        if (!hasAudioPermission && CommonUtils.isMicrophoneDenied(this.context)) {
                            UTOriginalCustomHitBuilder hitBuilder = new UTOriginalCustomHitBuilder("page_vidchat_unknown", 2201, "voice", null, null, null);
                            hitBuilder.setProperty("spm", CommonUtils.concatStrings("unknown", "power"));
                            UTAnalytics.s_instance.getDefaultTracker().send(hitBuilder.build());
                            CommonUtils.markPermissionRequested(PermissionItem.MICROPHONE);
                            // The grant result is delivered on the main thread to
                            // MicPermissionObserver, which holds this service.
                            this.permissionHelper.request(Manifest.permission.RECORD_AUDIO)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new MicPermissionObserver(this));
                            return false;
                        }
                        // Case two: no permission, but the denied check is false. The code reports
                        // the exit with false and shows a toast instead of asking.
                        if (!hasAudioPermission) {
                            this.playbackService.reportHomeExit(false);
                            ToastUtil.INSTANCE.show(this.context.getString(R.string.vidchat_record_permission_denied));
                            return false;
                        }
                    }
                    // Stored before recording starts, so move events are measured from this press.
                    this.startX = (int) event.getX();
                    this.recordHandler.startRecord();
                    this.commentService.pausePlayback("5");
                    this.playbackService.onPlaybackStarted();
                    this.playbackService.reportHomeExit(true);
                    break;
                case 2://ACTION_MOVE
                    // 若没有录音权限，则不继续
                    if (this.permissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        // Moving left more than 100 from the start sends message 3, otherwise 4.
                        // For example, start 500 and now 380 gives 120, so 3; now 450 gives 50, so
                        // 4.
                        if (this.startX - event.getX() > 100) {
                            this.recordHandler.sendEmptyMessage(3);
                        } else {
                            this.recordHandler.sendEmptyMessage(4);
                        }
                    }
                    break;
                // Cancel and up share the same cleanup.
                case 3://ACTION_CANCEL
                case 1://ACTION_UP
                    this.startX = 0;
                    if (this.permissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)) {
                        // Message 5 is queued before cancelRecord is called.
                        this.recordHandler.sendEmptyMessage(5);
                        this.recordHandler.cancelRecord();
                    }
                    // Runs even without permission, so a press that never started recording still
                    // reports playback stopped.
                    this.playbackService.onPlaybackStopped();
                    break;
            }
            // Returning false leaves the touch unconsumed, so the button's own handling still
            // runs.
            return false;
        });

        // This controller holds a reference to the service, so onDestroy clears it from the
        // recorder.
        this.recordHandler.setPlaybackListener(new RecordPopupController(this));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Cleared first so the recorder stops calling back into a service whose fields are about
        // to be nulled.
        this.recordHandler.setPlaybackListener(null);
        this.recordHandler = null;
        this.context = null;
        this.binding = null;
        this.commentService = null;
        this.playbackService = null;
        this.permissionHelper = null;
    }

    public final void reportRecordResult(boolean success) {
        Map<String, String> properties = new HashMap<>();
        properties.put("spm", CommonUtils.concatStrings("unknown", "power"));
        // Inverted: success is sent as "0" and failure as "1".
        properties.put("result", String.valueOf(!success ? 1 : 0));
        UTHitBuilders.UTControlHitBuilder hitBuilder = new UTHitBuilders.UTControlHitBuilder("page_vidchat_unknown", "voice");
        hitBuilder.setProperties(properties);
        UTAnalytics.s_instance.getDefaultTracker().send(hitBuilder.build());
    }
}
