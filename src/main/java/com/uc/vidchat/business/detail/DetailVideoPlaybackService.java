/*
 * Owns one SimpleExoPlayer that moves between feed rows. setPlayerView detaches it from the
 * previous row and binds it to the new one. It then sends statistics for the previous item and
 * plays the new product's URL as a progressive source. A single mutable PlaybackInfo record tracks
 * the current item's product, state, start time and error codes. Player callbacks move that record
 * from LOADING to PLAYING when the player is ready, or to FAIL on an error, and each transition is
 * reported through CommonUtils. Lifecycle events stop the player on pause, re-prepare it on resume
 * and release it on destroy. The PlaybackControl methods mute and unmute the video while a voice
 * comment is recorded.
 */
package com.uc.vidchat.business.detail;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoListener;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.model.entity.VideoProduct;

import app.packages.CommonUtils;
import app.core.base.AppExecutors;
import app.detail.DetailCallback;
import app.detail.PlayState;
import app.detail.VideoDetailViewHolder;

import java.io.IOException;
import java.util.List;

/**
 * detail video content player manager
 */
public class DetailVideoPlaybackService implements LifecycleObserver, Player.EventListener, VideoListener,
    CommentInteractiveService.PlaybackControl {

  /**
   * Created once in the constructor and shared by every row; onDestroy releases it and sets it to
   * null.
   */
  public SimpleExoPlayer player;
  /**
   * Kept so that onResume can prepare the same video again after onPause stopped it. It is null
   * when the current product has no URL.
   */
  public MediaSource mediaSource;
  /**
   * Every use casts this to VideoDetailViewHolder, so any holder passed in must be of that type.
   */
  public DetailCallback playerHolder;
  public List<VideoProduct> productList;
  /**
   * Tracks the item now playing. Reports receive clones, so the live record can be reset or reused
   * while a report is built.
   */
  public PlaybackInfo playbackInfo;

  public DetailVideoPlaybackService(Context context, AppExecutors scheduler) {
    player = new SimpleExoPlayer.Builder(context).build();
    player.addListener(this);
    player.addVideoListener(this);
    // REPEAT_MODE_ALL loops the current video instead of ending it.
    player.setRepeatMode(Player.REPEAT_MODE_ALL);

    playbackInfo = new PlaybackInfo();
  }

  /**
   * give the current selection product
   *
   * @return the selection product
   */
  public VideoProduct getCurrentProduct() {
    if (productList == null) {
      return null;
    }
    // Returns null without a list; otherwise it reads the product at the current holder's
    // position.
    return productList.get(((VideoDetailViewHolder) playerHolder).getPosition());
  }

  // define the current playing video
  public class PlaybackInfo implements Cloneable {

    public VideoProduct product;
    public PlayState state = PlayState.LOADING;
    /**
     * -1 means timing has not started, and reportPlayStat and reportPreVideo both skip the event
     * in that case. Because clone is Object.clone, copies share the same product reference.
     */
    public long startTime = -1;

    public boolean wasPlaying = false;
    public String responseCode = "0";
    public String errorCode = "0";

    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    // In ExoPlayer, type 0 is a source error, the only type for which getSourceException applies.
    // Only HTTP data source failures set a code there. For example, an invalid response code of
    // 404 stores responseCode "404" and errorCode "1", while other source IOExceptions leave
    // errorCode unchanged.
    switch (error.type) {
      case 0:
        IOException cause = error.getSourceException();
        if (cause instanceof com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException) {
          com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException httpException = (com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException) cause;
          if (httpException instanceof com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) {
            playbackInfo.responseCode =
                String.valueOf(((com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) httpException).responseCode);
            playbackInfo.errorCode = "1";
          } else {
            playbackInfo.errorCode = (httpException instanceof com.google.android.exoplayer2.upstream.HttpDataSource.InvalidContentTypeException) ? "2" : "3";
          }
        }
        break;

      case 1:
        playbackInfo.errorCode = "4";
        break;

      case 2:
        playbackInfo.errorCode = "5";
        break;

      case 3:
        playbackInfo.errorCode = "6";
        break;

      case 4:
        playbackInfo.errorCode = "7";
        break;

      default:
        playbackInfo.errorCode = "8";
        break;
    }
    // wasPlaying records that the failure came after playback had started; reportPreVideo uses
    // this to skip failures that never played.
    if (playbackInfo.state == PlayState.PLAYING) {
      playbackInfo.wasPlaying = true;
    }
    playbackInfo.state = PlayState.FAIL;
    // The fail report also restarts startTime at the current time.
    reportPlayStat(playbackInfo, "0");
  }

  @Override
  public void onRepeatModeChanged(int mode) {
    Log.w("DVP.Service", "onRepeatModeChanged:" + mode);
  }

  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
  }

  public void setProductList(List<VideoProduct> list) {
    // Only the first list is kept; later calls are ignored.
    if (productList == null) {
      productList = list;
    }
  }

  @Override
  public void onRenderedFirstFrame() {
    ((VideoDetailViewHolder) playerHolder).binding.coverImage.setVisibility(View.GONE);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public void onPause() {
    // stop(false) keeps the player's state, and onResume prepares mediaSource again without
    // resetting the position.
    player.stop(false);
    if (playerHolder != null) {
      ((VideoDetailViewHolder) playerHolder).binding.player.onPause();
    }
    if (playbackInfo != null
        && playbackInfo.product != null
        && playbackInfo.state.ordinal() == 1) {
      String spm = CommonUtils.concatStrings("video_detail", "video");
      String recoId = playbackInfo.product.getRecoId();
      long itemId = playbackInfo.product.getItemId();
      int itemType = playbackInfo.product.getItemType();
      long forumId = playbackInfo.product.getForumEntity().getId();
      // Scaled by 1000, so 15 becomes 15000. playDuration is the wall-clock time in milliseconds
      // since the last start, resume or report.
      long duration = playbackInfo.product.getVideoDuration() * 1000;
      long playDuration = System.currentTimeMillis() - playbackInfo.startTime;
      String refSource = "3";
      String recotm = playbackInfo.product.getRecoTm();
      CommonUtils.trackVideoEnd(
          "page_vidchat_video_detail", spm, "feed", recoId, itemId, itemType,
          forumId, duration, playDuration, false, 1, refSource, recotm);
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void onResume() {
    if (playbackInfo != null
        && playbackInfo.product != null
        && playbackInfo.state == PlayState.PLAYING) {
      // Restarts the timer so time spent paused is not counted in the next report.
      playbackInfo.startTime = System.currentTimeMillis();
    }
    if (mediaSource != null) {
      player.prepare(mediaSource, false, false);
    }
    if (playerHolder != null) {
      ((VideoDetailViewHolder) playerHolder).binding.player.onResume();
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy() {
    // Reports result "2" only for the PlayState constant at ordinal 0.
    if (playbackInfo != null
        && playbackInfo.product != null
        && playbackInfo.state.ordinal() == 0) {
      reportPlayStat(playbackInfo, "2");
    }
    if (player != null) {
      player.release();
      player = null;
    }
  }


  public void reportBottomStat(boolean open) {
    // Without a current product nothing is sent. The open flag is sent as "1" or "0".
    if (playbackInfo.product == null) {
      return;
    }
    String referSource = "feed";
    String spm = CommonUtils.buildVidchatKey("video_detail", "video", "bottom");
    String recoId = playbackInfo.product.getRecoId();
    long resId = playbackInfo.product.getItemId();
    int resType = playbackInfo.product.getItemType();
    long forumId = playbackInfo.product.getForumEntity().getId();

    CommonUtils.trackCommentVoice(
        "page_vidchat_video_detail", spm, referSource, recoId, resId,
        resType, forumId, "0", 0L, open ? "1" : "0");
  }

  /**
   * report play stats
   */
  public final void reportPlayStat(PlaybackInfo info, String result) {
    // Returns early when timing has not started or no product is set. Otherwise it sends the
    // elapsed time and moves startTime to now, so the next report measures from this one. For
    // example, a startTime of 1000 and a current time of 4000 report 3000 ms.
    if (info.startTime == -1) {
      LogInternal.e("DVP.Service", "video startTime -1.", null);
      return;
    }
    if (info.product == null) {
      LogInternal.e("DVP.Service", "video product model is null.", null);
      return;
    }
    String referSource = "feed";
    String spm = CommonUtils.concatStrings("video_detail", "video");
    String recoId = info.product.getRecoId();
    long resId = info.product.getItemId();
    int resType = info.product.getItemType();
    long forumId = info.product.getForumEntity().getId();
    long totalTime = info.product.getVideoDuration() * 1000;
    long playDuration = System.currentTimeMillis() - info.startTime;
    String errCode = info.errorCode;
    String hitCode = info.responseCode;
    String recotm = info.product.getRecoTm();
    CommonUtils.trackVideoPlay(
        "page_vidchat_video_detail", spm, referSource, recoId, resId, resType,
        forumId, totalTime, playDuration, result, errCode, hitCode, recotm);
    info.startTime = System.currentTimeMillis();
  }

  /**
   * report stay time
   */
  public void reportStayTime(long stayTime, String anchor) {
    // Uses the same tracking key as reportBottomStat and passes stayTime and anchor through
    // unchanged.
    if (playbackInfo.product == null) {
      return;
    }
    String referSource = "feed";
    String spm = CommonUtils.buildVidchatKey("video_detail", "video", "bottom");
    String recoId = playbackInfo.product.getRecoId();
    long resId = playbackInfo.product.getItemId();
    int resType = playbackInfo.product.getItemType();
    long forumId = playbackInfo.product.getForumEntity().getId();

    CommonUtils.trackCommentResult(
        "page_vidchat_video_detail", spm, referSource, recoId, resId,
        resType, forumId, "0", 0L, stayTime, anchor);
  }

  /**
   * set play video
   */
  public void setPlayerView(DetailCallback holder) {
    // Before the player moves, the old row gets its cover back, stop(true) resets the player, and
    // the old view releases the player.
    if (playerHolder != null) {
      // detach the player from the previous container
      VideoDetailViewHolder previous = (VideoDetailViewHolder) playerHolder;
      previous.binding.coverImage.setVisibility(View.VISIBLE);
      player.stop(true);
      previous.binding.player.setPlayer(null);
    }

    playerHolder = holder;
    ((VideoDetailViewHolder) playerHolder).bindPlayer(player);

    // When the position is outside the list, the player is bound but nothing is prepared and
    // playbackInfo keeps the previous item.
    if (productList == null
        || productList.size() <= ((VideoDetailViewHolder) playerHolder).getPosition()) {
      Log.w("DVP.Service", "onSelectContainer illegal inner ref");
      return;
    }

    // set current container player and send stats
    VideoProduct product = productList.get(((VideoDetailViewHolder) playerHolder).getPosition());
    // The previous item is reported on a clone. If it got past LOADING with a start time,
    // reportPreVideo sends its end event and clears the live record. If it was still LOADING, a
    // play result of "2" is sent instead. In both cases the fields are then overwritten for the
    // new product.
    if (playbackInfo.product != null
        && playbackInfo.startTime != -1
        && playbackInfo.state != PlayState.LOADING) {
      try {
        reportPreVideo((PlaybackInfo) playbackInfo.clone(), product);
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    } else if (playbackInfo.product != null && playbackInfo.state == PlayState.LOADING) {
      try {
        reportPlayStat((PlaybackInfo) playbackInfo.clone(), "2");
      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }

    // create media source
    playbackInfo.product = product;
    // The new product starts as LOADING; playbackState 3 in onPlayerStateChanged later moves it to
    // PLAYING.
    playbackInfo.state = PlayState.LOADING;
    String httpUrl = product.getVideoUrl();
    if (httpUrl != null) {
      DefaultHttpDataSourceFactory dataSrcFactory = new DefaultHttpDataSourceFactory("exoplayer-vidchat");
      DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
      DefaultLoadErrorHandlingPolicy eventHandler = new DefaultLoadErrorHandlingPolicy();
      Uri videoUri = Uri.parse(httpUrl);
      // The source is loaded over HTTP with the "exoplayer-vidchat" user agent and checks whether
      // to continue loading every 1048576 bytes (1 MiB).
      mediaSource = new ProgressiveMediaSource.Factory(dataSrcFactory, extractorsFactory).setLoadErrorHandlingPolicy(eventHandler).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(videoUri));

      // set start time and start play
      playbackInfo.startTime = System.currentTimeMillis();
      // Resetting both position and state starts the new item from the beginning, and
      // setPlayWhenReady(true) begins playback as soon as it is ready.
      player.prepare(mediaSource, true, true);
      player.setPlayWhenReady(true);
    } else {
      // Clearing the source stops onResume from replaying the previous video.
      mediaSource = null;
      Log.w("DVP.Service", "onSelectContainer video play can not play because of null httpUrl");
    }
  }

  /**
   * report previous video stats
   */
  public final void reportPreVideo(PlaybackInfo preInfo, VideoProduct current) {
    // Each guard returns without touching the live record. The item-id check skips re-selecting
    // the item that was just reported.
    if (preInfo.startTime == -1) {
      LogInternal.e("DVP.Service", "preVideo startTime -1.", null);
      return;
    }
    if (preInfo.product == null) {
      LogInternal.e("DVP.Service", "preVideo product model is null.", null);
      return;
    }
    if (preInfo.state == PlayState.LOADING) {
      LogInternal.e("DVP.Service",
          "preVideo state idle. preId:" + preInfo.product.getItemId() + " proId:" + current.getItemId(), null);
      return;
    }
    if (preInfo.product != null && preInfo.product.getItemId() == current.getItemId()) {
      LogInternal.e("DVP.Service", "preVideo repeated statistics.", null);
      return;
    }
    if (!preInfo.wasPlaying && preInfo.state == PlayState.FAIL) {
      // skip a failed play that never started
      return;
    }

    String referSource = "feed";
    String spm = CommonUtils.concatStrings("video_detail", "video");
    String recoId = preInfo.product.getRecoId();
    long resId = preInfo.product.getItemId();
    int resType = preInfo.product.getItemType();
    long forumId = preInfo.product.getForumEntity().getId();
    long totalTime = preInfo.product.getVideoDuration() * 1000;
    long playDuration = System.currentTimeMillis() - preInfo.startTime;
    String refSource = "8";
    String recotm = preInfo.product.getRecoTm();
    CommonUtils.trackVideoEnd(
        "page_vidchat_video_detail", spm, referSource, recoId, resId, resType,
        forumId, totalTime, playDuration, false, 1, refSource, recotm);
    // Resets the live shared record, not the preInfo copy, so the next item starts clean.
    playbackInfo.product = null;
    playbackInfo.state = PlayState.LOADING;
    playbackInfo.startTime = -1;
    playbackInfo.responseCode = "0";
    playbackInfo.errorCode = "0";
    playbackInfo.wasPlaying = false;
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters params) {
    Log.w("DVP.Service", "onPlaybackParametersChanged:" + params.toString());
  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
  }

  @Override
  public void onSurfaceSizeChanged(int width, int height) {
  }

  @Override
  public void onSeekProcessed() {
    Log.w("DVP.Service", "onSeekProcessed");
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // ExoPlayer state 3 is STATE_READY. Only the first ready event for an item moves it from
    // LOADING to PLAYING, clears the error fields and reports result "1"; later ready events find
    // it already PLAYING.
    if (playbackState == 3
        && playbackInfo != null
        && playbackInfo.state == PlayState.LOADING) {
      playbackInfo.state = PlayState.PLAYING;
      playbackInfo.wasPlaying = false;
      playbackInfo.responseCode = "0";
      playbackInfo.errorCode = "0";
      reportPlayStat(playbackInfo, "1");
    }

    // States 1 (IDLE) and 4 (ENDED), or a paused player, let the screen turn off. BUFFERING or
    // READY with playWhenReady set keeps it on.
    if (playbackState == 1
        || playbackState == 4
        || !playWhenReady) {
      if (playerHolder != null) {
        ((VideoDetailViewHolder) playerHolder).binding.player.setKeepScreenOn(false);
      }
    } else {
      if (playerHolder != null) {
        ((VideoDetailViewHolder) playerHolder).binding.player.setKeepScreenOn(true);
      }
    }
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
  }

  @Override
  public void onStopPlayback() {
    // Restores full volume after a voice recording; onStartPlayback sets the volume to 0, muting
    // the player without pausing it.
    player.setVolume(1);
  }

  @Override
  public void onStartPlayback() {
    player.setVolume(0);
  }
}
