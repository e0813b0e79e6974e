/*
 * Drives the audio-comment list on a video detail page: it binds an adapter to the comment list,
 * owns a single ExoPlayer that plays one comment's voice clip at a time, and sends play and end
 * analytics. playComment picks a position, toggles its view holder, stops the other visible
 * holders, prepares a media source when the clip is new, and scrolls toward it. The player
 * callbacks then move the state forward: ready sends one play report and resumes the holder, and
 * ended sends an end report and chains to the next position. The shared PlaybackState holds the
 * current clip, its trigger and its timestamps for all of these. setProduct must run before
 * insertLocalComment, and onDestroy releases the player and nulls the binding.
 */
package com.uc.vidchat.business.detail;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.common.base.Strings;
import io.reactivex.disposables.CompositeDisposable;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.R;
import com.uc.vidchat.business.comment.LimitedRecyclerView;
import com.uc.vidchat.business.comment.SmoothScrollerLayoutManager;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.packages.CommonUtils;
import app.account.manager.AccountManager2;
import app.comment.feed.AudioCommentAdapter;
import app.comment.feed.AudioCommentViewHolder;
import app.comment.feed.CommentAnimator;
import app.comment.feed.CommentInteractionCallback;
import app.comment.feed.PlayTrigger;
import app.comment.feed.PlayerState;
import app.detail.CommentAccountObserver;
import app.detail.CommentActionListener;
import app.detail.HintFadeListener;
import app.core.base.AppExecutors;
import app.ui.binding.CommentListBinding;

import java.util.List;

/**
 * Registered as lifecycle observer, player listener, audio listener and the list's expand
 * listener; all of these callbacks read and change the fields below.
 */
public class CommentInteractiveService implements
    LifecycleObserver, Player.EventListener, AudioListener, LimitedRecyclerView.OnExpandedItemListener {

  public CommentListBinding binding;
  public AppCompatTextView titleView;
  public VideoProduct currentProduct;

  public AppExecutors scheduler;
  public SmoothScrollerLayoutManager layoutManager;
  public AudioCommentAdapter commentAdapter;
  public SimpleExoPlayer player;
  public PlaybackControl playbackControl;

  /**
   * Adapter position of the clip loaded in the player, -1 when none; playComment sets it for a new
   * clip, and the idle callback and setProduct reset it.
   */
  public int playingIndex = -1;

  /**
   * Live state of the current clip; playComment copies it into a snapshot before changing it, so
   * end reports describe the clip being left.
   */
  public PlaybackState playbackState;

  public CommentInteractionCallback loadMoreListener;

  public CompositeDisposable disposables;

  public CommentInteractiveService(Context context, CommentListBinding binding,
      AppCompatTextView titleText, AppExecutors scheduler, PlaybackControl playbackControl) {
    this.binding = binding;
    this.titleView = titleText;
    this.scheduler = scheduler;
    this.playbackControl = playbackControl;
    this.playbackState = new PlaybackState();
    this.disposables = new CompositeDisposable();
    // The cast requires the list to already have a SmoothScrollerLayoutManager when this
    // constructor runs.
    layoutManager = (SmoothScrollerLayoutManager) this.binding.commentList.getLayoutManager();
    commentAdapter = new AudioCommentAdapter(context, "page_vidchat_video_detail", "video_detail");
    commentAdapter.setItemClickListener(new CommentActionListener(this, context));
    this.binding.commentList.setAdapter(commentAdapter);
    this.binding.commentList.setItemViewCacheSize(0);
    this.binding.commentList.setOnExpandedItemListener(this);
    player = new SimpleExoPlayer.Builder(context).build();
    // The second argument false means the player does not manage audio focus itself.
    player.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MOVIE).setFlags(0).setUsage(C.USAGE_MEDIA).build(), false);
    player.addListener(this);
    player.addAudioListener(this);
    // doOnSubscribe hands the subscription's disposable to disposables, so onDestroy's dispose
    // ends it; account events arrive on the main thread.
    AccountManager2.getInstance().accountRelay.doOnSubscribe(disposable -> disposables.add(disposable))
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new CommentAccountObserver(this));
  }

  /**
   * Puts a new comment at the top of both the product's list and the adapter, raises the local
   * count, scrolls to the top and plays it. For example, 10 server and 2 local comments become 3
   * local, so the title shows 13.
   */
  public void insertLocalComment(AudioComment product) {
    if (currentProduct != null) {
      if (currentProduct.getAudioComment() != null) {
        currentProduct.getAudioComment().getCommentList().add(0,product);
      }
      currentProduct.setTotalOfLocalComments(currentProduct.getTotalOfLocalComments() + 1);
      binding.titleText.setText(String.format(
          CommonUtils.get().getString(R.string.detail_comments_title),
          currentProduct.getTotalOfComments() + currentProduct.getTotalOfLocalComments()));
      List<AudioComment> comments = commentAdapter.comments;
      if (comments != null) {
        comments.add(0, product);
        commentAdapter.notifyDataSetChanged();
      }
      layoutManager.reset();
      layoutManager.scrollToPosition(0);
      // playComment finds holders by layout position, so the 500 ms gap lets the list lay out
      // after the scroll; the binding check skips playback if onDestroy ran in between.
      scheduler.mainThread.executeDelayed(() -> {
        if (binding != null) {
          playComment(0, PlayTrigger.RECODE);
        }
      }, 500L);
    } else {
      Log.w("CI.Service", "insert audio comment is early than onSelect");
    }
  }

  /**
   * Needs currentProduct to be set. type is "2" for a reply and "0" otherwise, and for a reply
   * reply_id carries the comment's own id.
   */
  public final void reportCommentProfileClick(AudioComment comment) {
    UTHitBuilders.UTHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(
        "page_vidchat_video_detail", "comment_profile");
    builder.setProperty("spm", CommonUtils.buildVidchatKey("video_detail", "video", "ll1"));
    builder.setProperty("ev_ct", "feed");
    builder.setProperty("reco_id", currentProduct.getRecoId());
    builder.setProperty("item_id", "" + currentProduct.getItemId());
    builder.setProperty("item_type", "" + currentProduct.getItemType());
    builder.setProperty("comment_id", "" + comment.getCommentId());
    builder.setProperty("type", comment.isReply() ? "2" : "0");
    if (comment.isReply()) {
      builder.setProperty("reply_id", "" + comment.getCommentId());
    }
    UTAnalytics.s_instance.getDefaultTracker().send(builder.build());
  }

  /**
   * Called by DetailActivity.selectItem when the page changes; event type "2" marks that case in
   * the end report.
   */
  public void stopPreviousPlayback() {
    stopPlayback("2");
  }

  /**
   * Only visible holders are checked: each one in state ordinal 1, which playComment treats as
   * playing, sends an end report measured from lastTickTime before it is stopped. onPause passes
   * "4".
   */
  public void stopPlayback(String eventType) {
    int from = layoutManager.findFirstVisibleItemPosition();
    int to = layoutManager.findLastVisibleItemPosition();
    for (int i = from; i <= to; i++) {
      AudioCommentViewHolder vh = (AudioCommentViewHolder) binding.commentList
          .findViewHolderForLayoutPosition(i);
      if (vh == null) {
        continue;
      }
      if (vh.state.ordinal() == 1) {
        reportVoiceEnd(playbackState, eventType, playbackState.lastTickTime, "0");
      }
      vh.onStop();
    }
    // stop(true) also clears the media; when the player was not already idle, this triggers
    // onPlayerStateChanged case 1, which clears playingIndex.
    player.stop(true);
  }

  /**
   * Toggles the comment at position within the visible range, updating playbackState and the
   * player, stopping every other visible holder, asking for more comments near the end of the list
   * and scrolling toward the target.
   */
  public final void playComment(int position, PlayTrigger trigger) {
    binding.commentList.expand();
    int from = layoutManager.findFirstVisibleItemPosition();
    int to = layoutManager.findLastVisibleItemPosition();
    // Reached by the auto-advance from onPlayerStateChanged when the finished clip was the last
    // visible one, so the chain stops here.
    if (position > to) {
      // target lies beyond the visible range: stop the last visible item
      AudioCommentViewHolder vh = (AudioCommentViewHolder) binding.commentList
          .findViewHolderForLayoutPosition(to);
      if (vh != null) {
        vh.onStop();
        // stop audio player.
        player.stop(true);
      }
      return;
    }
    PlaybackState previousState = new PlaybackState();
    previousState.state = playbackState.state;
    previousState.wasPlaying = playbackState.wasPlaying;
    previousState.lastTickTime = playbackState.lastTickTime;
    previousState.playSource = playbackState.playSource;
    previousState.startTime = playbackState.startTime;
    // Overwrites the copied tick so that end reports for the previous clip measure from its start
    // time.
    previousState.lastTickTime = previousState.startTime;
    previousState.audioComment = playbackState.audioComment;
    previousState.errorMsg = playbackState.errorMsg;
    for (int i = from; i <= to; i++) {
      AudioCommentViewHolder vh = (AudioCommentViewHolder) binding.commentList
          .findViewHolderForLayoutPosition(i);
      if (vh == null) {
        // return, not continue: a missing holder in the visible range ends the whole call,
        // including the scroll below.
        return;
      }
      if (i == position) {
        vh.togglePlayback();
        // The same index means the clip already in the player, so the holder's new state after
        // togglePlayback decides between resume and pause; the size check also keeps comments.get
        // from an out-of-range index.
        if (playingIndex == position || commentAdapter.comments.size() <= position) { // change pause or start
          if (vh.state.ordinal() == 1) {
            playbackState.state = PlayerState.PLAYING;
            playbackState.startTime = System.currentTimeMillis();
            playbackState.lastTickTime = System.currentTimeMillis();
            player.setPlayWhenReady(true);
            playbackControl.onStartPlayback();
          } else {
            player.setPlayWhenReady(false);
            playbackControl.onStopPlayback();
            playbackState.state = PlayerState.PAUSE;
            // Event type "3" when the trigger's ordinal is 1, otherwise "1"; source "1" marks a
            // pause.
            reportVoiceEnd(previousState, trigger.ordinal() != 1 ? "1" : "3",previousState.lastTickTime, "1");
          }
          playbackState.playSource = trigger;
        } else {
          // start a new audio comment
          AudioComment audioComment = commentAdapter.comments.get(position);
          playbackState.audioComment = audioComment;
          playbackState.startTime = System.currentTimeMillis();
          playbackState.lastTickTime = playbackState.startTime;
          playbackState.playSource = trigger;
          // The state stays IDLE until the player reports ready; that callback then turns it into
          // PLAYING and sends the single play report.
          playbackState.state = PlayerState.IDLE;
          String uri = audioComment.getVoiceUrl();
          // With a null or empty URL nothing is prepared, but the holder is already toggled and
          // playingIndex is still set below.
          if (!Strings.isNullOrEmpty(uri)) {
            MediaSource mediaSource;
            // Any string containing "http" is streamed over HTTP; anything else is parsed as a URI
            // and read through the file data source.
            if (uri.contains("http") || uri.contains("https")) {
              DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory("vidchat-audio");
              DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
              DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
              Uri re = Uri.parse(uri);
              // The continue-loading check interval is 1 * 1024 * 1024 = 1048576 bytes.
              mediaSource = new ProgressiveMediaSource.Factory(factory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1*1024*1024).createMediaSource(MediaItem.fromUri(re));
            } else {

              FileDataSourceFactory factory = new FileDataSourceFactory();
              DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
              DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

              Uri re = Uri.parse(uri);
              mediaSource = new ProgressiveMediaSource.Factory(factory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1*1024*1024).createMediaSource(MediaItem.fromUri(re));
            }
            // Both true flags reset the position and the state, so the new clip starts from its
            // beginning.
            player.prepare(mediaSource, true, true);
            player.setPlayWhenReady(true);
            playbackControl.onStartPlayback();
          }
          playingIndex = position;
        }
        if (currentProduct.getAudioComment() != null
            && currentProduct.getAudioComment().getLastIndex() != -1) {
          // Requests the next page once three or fewer comments follow position, e.g. a list of 20
          // with position 17 gives 3 and triggers a load from lastIndex; lastIndex -1 means there
          // is nothing more to fetch.
          if (loadMoreListener != null
              && currentProduct.getAudioComment().getCommentList().size() - position <= 3) {
            loadMoreListener.onProductUpdated(currentProduct,
                currentProduct.getAudioComment().getLastIndex());
          }
        }
      } else {
        if (vh.state.ordinal() == 1) {
          // playingIndex is swapped to i just for the report, so the end event carries the index
          // of the holder being stopped, then restored.
          int selectedIndex = playingIndex;
          playingIndex = i;
          // Event type "0" when the trigger's ordinal is 2, otherwise "1".
          reportVoiceEnd(previousState, trigger.ordinal() != 2 ? "1" : "0",previousState.lastTickTime, "0");
          playingIndex = selectedIndex;
        }
        vh.onStop();
      }
    }
    // scroll so that the selected item moves towards the middle of the visible range
    int center = (int) ((from + to) * 0.5F);
    // With visible positions 4 to 9, center is (13 * 0.5) = 6: position 8 scrolls to 9, position 5
    // scrolls to 4, and position 6 does not scroll.
    if (position > center) {
      binding.commentList.smoothScrollToPosition(position + 1);
    } else if (position < center) {
      binding.commentList.smoothScrollToPosition(position - 1 >= 0 ? position - 1 : 0);
    }
  }

  /**
   * Clears the adapter and stops the player before switching products; the adapter receives the
   * new product, and the list collapses, only when it has at least one comment.
   */
  public void setProduct(VideoProduct product) {
    commentAdapter.currentProduct = null;
    commentAdapter.comments.clear();
    commentAdapter.notifyDataSetChanged();
    currentProduct = product;
    player.stop(true);
    layoutManager.reset();
    layoutManager.scrollToPosition(0);
    playingIndex = -1;
    if (currentProduct.getAudioComment() != null
        && currentProduct.getAudioComment().getCommentList().size() != 0) {
      commentAdapter.setProduct(currentProduct);
      binding.commentList.collapse();
    }
  }

  public void setLoadMoreListener(CommentInteractionCallback loadMoreListener) {
    this.loadMoreListener = loadMoreListener;
  }

  /**
   * Sends a play event for the given state; it is skipped when there is no start time, no comment,
   * an IDLE state or no product. Trigger ordinals 2, 3 and 4 map to sources "3", "1" and "4", and
   * all others map to "0".
   */
  public final void reportVoicePlay(PlaybackState playbackState, String eventType) {
    if (playbackState.startTime == -1L) {
      LogInternal.e("CI.Service","audio startTime -1.", null);
      return;
    }
    if (playbackState.audioComment == null) {
      LogInternal.e("CI.Service","audio comment is null.", null);
      return;
    }
    if (playbackState.state == PlayerState.IDLE) {
      LogInternal.e("CI.Service","audio state idle.", null);
      return;
    }
    if (currentProduct == null) {
      return;
    }
    String playSource = "0";
    switch (playbackState.playSource.ordinal()) {
      case 2:
        playSource = "3";
        break;
      case 3:
        playSource = "1";
        break;
      case 4:
        playSource = "4";
        break;
      default:
        break;
    }
    String videoSource = "0";
    CommonUtils.logTrackVoicePlay("page_vidchat_video_detail",
        CommonUtils.buildVidchatKey("video_detail", "video", "ll1"),
        "feed",
        currentProduct.getRecoId(),
        currentProduct.getItemId(),
        currentProduct.getItemType(),
        playingIndex,
        playbackState.audioComment.getProvince(),
        currentProduct.getForumEntity().getId(),
        videoSource,
        playbackState.audioComment.getCommentId(),
        0,
        playbackState.audioComment.getDuration() * 1000,
        playSource,
        eventType,
        playbackState.errorMsg,
        System.currentTimeMillis() - playbackState.startTime
    );
    // Restarting both timestamps makes the next end report measure only from now; for example,
    // ready 800 ms after prepare and ended 5000 ms later gives an end duration of 5000.
    playbackState.lastTickTime = System.currentTimeMillis();
    playbackState.startTime = playbackState.lastTickTime;
  }

  /**
   * Unlike reportVoicePlay, it measures from the timeStamp the caller passes and leaves the
   * timestamps unchanged; source tells a stop ("0") from a pause ("1").
   */
  public final void reportVoiceEnd(PlaybackState playbackState, String eventType, long timeStamp,
      String source) {
    if (playbackState.startTime == -1L) {
      LogInternal.e("CI.Service","preVideo startTime -1.", null);
      return;
    }
    if (playbackState.audioComment == null) {
      LogInternal.e("CI.Service","preAudio product model is null.", null);
      return;
    }
    if (playbackState.state == PlayerState.IDLE) {
      LogInternal.e("CI.Service","preAudio state idle. preId:"
          + playbackState.audioComment.getCommentId(), null);
      return;
    }
    // A failure before playback started is skipped, because onPlayerError already sent a play
    // report with event "0" for it.
    if (!playbackState.wasPlaying && playbackState.state == PlayerState.FAIL) {
      return;
    }
    if (currentProduct == null) {
      return;
    }
    String playSource = "0";
    switch (playbackState.playSource.ordinal()) {
      case 2:
        playSource = "3";
        break;
      case 3:
        playSource = "1";
        break;
      case 4:
        playSource = "4";
        break;
      default:
        break;
    }
    String videoSource = "0";
    CommonUtils.trackVoiceEnd("page_vidchat_video_detail",
        CommonUtils.buildVidchatKey("video_detail", "video", "ll1"),
        "feed",
        currentProduct.getRecoId(),
        currentProduct.getItemId(),
        currentProduct.getItemType(),
        playingIndex,
        playbackState.audioComment.getProvince(),
        currentProduct.getForumEntity().getId(),
        videoSource,
        playbackState.audioComment.getCommentId(),
        0,
        playbackState.audioComment.getDuration() * 1000,
        playSource,
        eventType,
        source,
        System.currentTimeMillis() - timeStamp
    );
  }

  /**
   * Only the first ready after a new clip finds state IDLE and sends the play report; later ready
   * events, such as after buffering, only resume the holder.
   */
  @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    switch (playbackState) {
      case 1: // idle
        playbackControl.onStopPlayback();
        playingIndex = -1;
        break;
      case 2: // buffering
        break;
      case 3: // ready
        this.playbackState.wasPlaying = false;
        this.playbackState.errorMsg = "0";
        if (this.playbackState.audioComment != null
            && this.playbackState.state == PlayerState.IDLE) {
          this.playbackState.state = PlayerState.PLAYING;
          reportVoicePlay(this.playbackState, "1");
        }
        if (playingIndex != -1) {
          AudioCommentViewHolder vh = (AudioCommentViewHolder) binding.commentList
              .findViewHolderForLayoutPosition(playingIndex);
          if (vh != null) {
            vh.onResume();
          }
        }
        break;
      case 4: // ended
        reportVoiceEnd(this.playbackState, "0", this.playbackState.lastTickTime, "0");
        // continue with the next comment
        playComment(playingIndex + 1, PlayTrigger.AUTO);
        break;
    }
  }

  @Override public void onPlayerError(ExoPlaybackException error) {
    if (playbackState.state == PlayerState.PLAYING) {
      // wasPlaying marks a failure after playback started, which reportVoiceEnd still reports.
      playbackState.wasPlaying = true;
    }
    playbackState.state = PlayerState.FAIL;
    // errorMsg goes into the play report sent below; because the state is now FAIL, not IDLE, that
    // report passes its guard.
    playbackState.errorMsg = error.getMessage();

    reportVoicePlay(playbackState, "0");
  }

  /**
   * Adds a loaded page of comments for the given product id and expands the list.
   */
  public void onCommentsLoaded(long productId, List<AudioComment> audioCommentList) {
    commentAdapter.appendComments(productId, audioCommentList);
    binding.commentList.expand();
  }

  /**
   * player and binding are then null, and the other methods use them without checks, so no call
   * into this service may follow; the delayed task in insertLocalComment checks binding for this
   * reason.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY) public void onDestroy() {
    if (player != null) {
      player.release();
      player = null;
    }
    disposables.dispose();
    disposables = null;
    binding = null;
    titleView = null;
    playbackControl = null;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE) public void onPause() {
    // Event type "4" marks end reports caused by the page pausing.
    stopPlayback("4");
  }

  /**
   * The listener callbacks from here on are empty; among the player callbacks, only state changes
   * and errors drive playback.
   */
  @Override
  public void onAudioSessionIdChanged(int audioSessionId) {

  }

  @Override
  public void onSeekProcessed() {

  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {

  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters parameters) {

  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

  }

  @Override
  public void onVolumeChanged(float volume) {

  }

  @Override public void onAudioAttributesChanged(AudioAttributes audioAttributes) {

  }

  @Override
  public void onLoadingChanged(boolean isLoading) {

  }

  @Override public void onShuffleModeEnabledChanged(boolean enabled) {

  }

  @Override public void onPositionDiscontinuity(int reason) {

  }

  @Override
  public void onExpandChanged(int height, int expandTriggerState) {
    // The comment title always slides in; the hint title passed in as titleView fades out only
    // while it is visible.
    CommentAnimator.animateSlideIn(binding.titleText, height, expandTriggerState);
    if (titleView.getVisibility() == View.VISIBLE) {
      CommentAnimator.animateSlideFadeOut(titleView, height, expandTriggerState,
          new HintFadeListener(this));
    }
  }

  /**
   * Implemented by the video playback service passed in from DetailActivity; playComment calls
   * onStartPlayback when audio starts or resumes, and onStopPlayback is called on pause and when
   * the player goes idle.
   */
  public interface PlaybackControl {
    void onStopPlayback();

    void onStartPlayback();
  }

  /**
   * Inner class, so every instance belongs to this service; clone is the shallow Object.clone, and
   * playComment copies fields by hand.
   */
  public class PlaybackState implements Cloneable {
    public PlayerState state = PlayerState.IDLE;
    public PlayTrigger playSource = PlayTrigger.IDLE;
    /**
     * -1 means no clip has started, and both report methods skip on it.
     */
    public long startTime = -1L;
    public long lastTickTime = -1L;
    public AudioComment audioComment;
    public boolean wasPlaying = false;
    /**
     * Reset to "0" on each ready event and set to the exception message on error.
     */
    public String errorMsg = "0";

    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }
  }
}
