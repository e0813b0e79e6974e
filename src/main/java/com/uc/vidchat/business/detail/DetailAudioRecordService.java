/*
 * Runs press-and-hold voice recording on the comment send button. On a press it first checks the
 * microphone permission on Android 6 and later. If the permission is missing, it either requests
 * it (with an analytics event) or shows a toast. Otherwise it starts the recorder, stops comment
 * playback and mutes the video through the shared playback service. Dragging sends the recorder
 * one of two message codes, chosen by how far the finger moved left, and releasing resets the
 * state and restores the video volume. ON_DESTROY detaches the recorder listener and drops every
 * collaborator reference.
 */
package com.uc.vidchat.business.detail;

import android.Manifest;
import android.content.Context;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.uc.vidchat.R;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import com.tbruyelle.rxpermissions2.RxPermissions;
import app.detail.AudioPermissionObserver;
import app.detail.RecordingPopupPresenter;
import app.core.base.AppExecutors;
import app.media.playback.AudioRecordManager;
import app.packages.CommonUtils;
import app.permission.PermissionItem;
import app.ui.binding.BasePageBinding;

import app.base.toast.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

public class DetailAudioRecordService implements LifecycleObserver {

  public BasePageBinding binding;
  public CommentInteractiveService commentService;
  public DetailVideoPlaybackService playbackService;
  public Context context;
  public RxPermissions permissionHelper;
  /**
   * X position of the current press in view pixels. ACTION_MOVE measures the leftward drag from
   * it, and ACTION_UP or ACTION_CANCEL resets it to 0.
   */
  public int touchStartX;
  public AudioRecordManager recorder;
  public AppExecutors scheduler;

  public DetailAudioRecordService(
      Context context,
      BasePageBinding binding,
      AppExecutors scheduler,
      CommentInteractiveService commentService,
      DetailVideoPlaybackService playbackService,
      AudioRecordManager recorder) {
    this.context = context;
    this.binding = binding;
    this.scheduler = scheduler;
    this.commentService = commentService;
    this.playbackService = playbackService;
    // The context must be a FragmentActivity, or this cast throws ClassCastException.
    this.permissionHelper = new RxPermissions((FragmentActivity) this.context);
    this.recorder = recorder;
    this.binding
        .commentRegion
        .sendButton
        .setOnTouchListener(
            (v, event) -> {
              // Every branch ends by returning false, so the button's own touch handling still
              // runs after this listener.
              switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  // The runtime check only happens on Android 6 and later; on older versions
                  // recording starts straight away.
                  if (CommonUtils.marshmallowOrLater()) {
                    boolean hasPermission =
                        permissionHelper.isGranted(Manifest.permission.RECORD_AUDIO);
                    // When the permission is missing, the listener returns before touchStartX is
                    // set or the recorder starts. The request path is taken when
                    // isMicrophoneDenied is true; otherwise the toast path is taken.
                    if (!hasPermission
                        && CommonUtils.isMicrophoneDenied(DetailAudioRecordService.this.context)) {
                      UTHitBuilders.UTHitBuilder builder =
                          new UTOriginalCustomHitBuilder(
                              "page_vidchat_unknown", 2201, "voice", null, null, null);
                      builder.setProperty(
                          "spm", CommonUtils.concatStrings("unknown", "power"));
                      UTAnalytics.s_instance.getDefaultTracker().send(builder.build());
                      // start to request permissions
                      CommonUtils.markPermissionRequested(PermissionItem.MICROPHONE);
                      permissionHelper
                          .request(Manifest.permission.RECORD_AUDIO)
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new AudioPermissionObserver(this));
                      return false;
                    } else if (!hasPermission) {
                      this.playbackService.reportBottomStat(false);
                      ToastUtil.INSTANCE.showToast(
                          DetailAudioRecordService.this.context.getString(R.string.record_permission_denied_detail));
                      return false;
                    }
                  }
                  // Order matters: record the start point, start the recorder, stop comment
                  // playback, mute the video, then report the bottom event with open = true.
                  touchStartX = (int) event.getX();
                  this.recorder.startRecord();
                  this.commentService.stopPlayback("5");
                  // mute the video
                  this.playbackService.onStartPlayback();
                  this.playbackService.reportBottomStat(true);
                  break;

                case MotionEvent.ACTION_MOVE:
                  // Without the permission no recording was started, so no drag messages are sent.
                  if (permissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)) {
                    // The drag is measured leftward only and must be strictly over 100. For
                    // example, a press at x = 300 moved to 190 gives 110, which sends code 3.
                    // Moved to 210 it gives 90, which sends code 4, and exactly 100 also sends 4.
                    boolean willCancel = touchStartX - event.getX() > 100;
                    if (willCancel) {
                      this.recorder.sendEmptyMessage(3);
                    } else {
                      this.recorder.sendEmptyMessage(4);
                    }
                  }
                  break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                  touchStartX = 0;
                  // The recorder is only told to finish when the permission exists. The volume
                  // restore below still runs after a refused press.
                  if (permissionHelper.isGranted(Manifest.permission.RECORD_AUDIO)) {
                    this.recorder.sendEmptyMessage(5);
                    this.recorder.cancelRecord();
                  }
                  // restore the video sound
                  this.playbackService.onStopPlayback();
                  break;
              }
              return false;
            });
    // The presenter holds this service, so onDestroy has to clear the playback listener to break
    // the cycle.
    this.recorder.setPlaybackListener(new RecordingPopupPresenter(this));
  }

  /**
   * Sends the permission-request result event. The "result" value is inverted: granted = true
   * sends "0", and granted = false sends "1".
   */
  public final void trackRecordResult(boolean granted) {
    Map<String, String> kv = new HashMap<>();
    kv.put("spm", CommonUtils.concatStrings("unknown", "power"));
    kv.put("result", String.valueOf(!granted ? 1 : 0));

    // send request record result
    UTHitBuilders.UTHitBuilder builder =
        new UTHitBuilders.UTControlHitBuilder("page_vidchat_unknown", "voice");
    builder.setProperties(kv);
    UTAnalytics.s_instance.getDefaultTracker().send(builder.build());
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy() {
    // The playback listener must be cleared before recorder is nulled; the other order throws.
    this.recorder.setPlaybackListener(null);
    this.recorder = null;
    this.context = null;
    this.binding = null;
    this.commentService = null;
    this.playbackService = null;
    this.permissionHelper = null;
  }

}
