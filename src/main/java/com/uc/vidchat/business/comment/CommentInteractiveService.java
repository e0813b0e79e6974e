/*
 * Drives audio playback for the comment list under a video product, using one SimpleExoPlayer, the
 * list's adapter and layout manager, and a PlaybackState record of the comment being played.
 * bindProduct resets all of these for a new product. updatePlayback is reached from
 * insertAudioComment, from the player's ended state and from callers outside this class. It
 * toggles the target holder, stops the other visible holders, loads a new source when the target
 * changes and scrolls the list. Player callbacks move playState and playingIndex forward, the two
 * report methods send start and end analytics, a lifecycle pause stops playback and destroy
 * releases the player.
 */
package com.uc.vidchat.business.comment;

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

import app.account.manager.AccountManager2;
import app.comment.feed.AccountStatusObserver;
import app.comment.feed.AudioCommentAdapter;
import app.comment.feed.AudioCommentViewHolder;
import app.comment.feed.CommentActionListener;
import app.comment.feed.CommentAnimator;
import app.comment.feed.CommentAnimatorListener;
import app.comment.feed.CommentInteractionCallback;
import app.comment.feed.PlayTrigger;
import app.comment.feed.PlayerState;
import app.core.base.AppExecutors;
import app.packages.CommonUtils;
import app.ui.binding.CommentRegionBinding;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.R;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.List;

public class CommentInteractiveService
        implements LifecycleObserver, Player.EventListener, AudioListener, LimitedRecyclerView.OnExpandedItemListener {
    /**
     * Optional. When set, updatePlayback asks it for more comments as the target nears the end of
     * the product's list.
     */
    public CommentInteractionCallback moreLoader;
    /**
     * Null until bindProduct runs. Until then insertAudioComment only logs a warning and both
     * report methods send nothing.
     */
    public VideoProduct currentProduct;

    public interface PlaybackListener {
        void onPlaybackStopped();

        void onPlaybackStarted();
    }

    /**
     * Mutable record of the current comment. updatePlayback copies it field by field into a
     * snapshot before changing it, so end reports describe the comment that was playing.
     */
    public class PlaybackState implements Cloneable {
        // Set when an error arrives while the comment was playing.
        public boolean wasPlaying = false;

        /**
         * Becomes IDLE when a new comment is loaded, PLAYING once the player is ready or resumed,
         * PAUSE on a manual pause and FAIL on a player error. Both report methods skip an IDLE
         * state.
         */
        public PlayerState state = PlayerState.IDLE;

        public AudioComment audioComment;

        /**
         * The report methods map its ordinal to the apType string.
         */
        public PlayTrigger trigger = PlayTrigger.IDLE;

        /**
         * "0" means no error. onPlayerError stores the exception message here, and the ready state
         * puts "0" back.
         */
        public String errorMsg = "0";

        // Start of the span that has not been reported yet.
        public long startTime = -1L;

        // Start of the current playing segment.
        public long segmentStart = -1L;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    public PlaybackListener playerListener;
    public AppCompatTextView commentCountView;
    public SmoothScrollerLayoutManager layoutManager;
    public AudioCommentAdapter commentAdapter;
    public PlaybackState playState;

    public SimpleExoPlayer player;
    public CommentRegionBinding binding;
    public io.reactivex.disposables.CompositeDisposable disposables;
    public AppExecutors callbacks;
    /**
     * Layout position of the comment loaded in the player, or -1 when none is loaded. It is sent
     * as the position field of every report.
     */
    public int playingIndex = -1;

    public CommentInteractiveService(Context context,
                                     CommentRegionBinding binding,
                                     AppCompatTextView commentCountView,
                                     AppExecutors callbacks,
                                     PlaybackListener playerListener) {
        this.binding = binding;
        this.commentCountView = commentCountView;
        this.callbacks = callbacks;
        this.playerListener = playerListener;
        playState = new PlaybackState();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        // The cast requires the list to use a SmoothScrollerLayoutManager; its reset is called by
        // bindProduct and insertAudioComment.
        layoutManager = (SmoothScrollerLayoutManager) this.binding.commentList.getLayoutManager();
        commentAdapter = new AudioCommentAdapter(context, "page_vidchat_home", "home");
        commentAdapter.setItemClickListener(new CommentActionListener(this, context));

        this.binding.commentList.setAdapter(commentAdapter);
        // With no off-screen holder cache, a row scrolled out is recycled at once and is bound
        // again when it returns.
        this.binding.commentList.setItemViewCacheSize(0);
        this.binding.commentList.setOnExpandedItemListener(this);

        player = new SimpleExoPlayer.Builder(context).build();
        // Passing false keeps the player from handling audio focus itself.
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MOVIE).setFlags(0).setUsage(C.USAGE_MEDIA).build(), false);
        SimpleExoPlayer player = this.player;
        player.addListener(this);
        this.player.addAudioListener(this);
        // The subscription's disposable joins disposables, so onDestroy ends it. Account events
        // reach AccountStatusObserver on the main thread.
        AccountManager2.getInstance().accountRelay
                .doOnSubscribe(disposable -> disposables.add(disposable))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new AccountStatusObserver(this));
    }

    /**
     * Puts a newly recorded comment first in both the product's list and the adapter's list, then
     * scrolls to the top. After 500 ms it plays position 0 with the RECODE trigger; the binding
     * check skips this if onDestroy ran in between.
     */
    public void insertAudioComment(AudioComment comment) {
        if (currentProduct != null) {
            if (currentProduct.getAudioComment() != null) {
                currentProduct.getAudioComment().getCommentList().add(0, comment);
            }
            // Example: with 10 server comments and 2 local ones, the count goes to 3 and the title
            // shows 13.
            int commentCount = currentProduct.getTotalOfLocalComments() + 1;
            currentProduct.setTotalOfLocalComments(commentCount);

            binding.titleText.setText(String.format(CommonUtils.get().getString(R.string.detail_comments_title),
                    currentProduct.getTotalOfComments() + currentProduct.getTotalOfLocalComments()));
            List<AudioComment> comments = commentAdapter.comments;
            if (comments != null) {
                comments.add(0, comment);
                commentAdapter.notifyDataSetChanged();
            }

            layoutManager.reset();
            layoutManager.scrollToPosition(0);

            callbacks.mainThread.executeDelayed(() -> {
                if (binding != null) {
                    updatePlayback(0, PlayTrigger.RECODE);
                }
            }, 500L);
        } else {
            Log.w("CI.Service", "insert audio comment is early than onSelect");
        }
    }

    /**
     * Reads currentProduct without a check, so a product must be bound first. Replies are sent
     * with type "2" and a reply_id; other comments are sent with type "0".
     */
    public final void trackCommentProfile(AudioComment comment) {

        UTHitBuilders.UTHitBuilder utHitBuilder = new UTHitBuilders.UTControlHitBuilder("page_vidchat_home",
                "comment_profile");
        utHitBuilder.setProperty("spm", CommonUtils.buildVidchatKey("home", "video", "ll1"));
        utHitBuilder.setProperty("ev_ct", "feed");
        utHitBuilder.setProperty("reco_id", currentProduct.getRecoId());
        utHitBuilder.setProperty("item_id", "" + currentProduct.getItemId());
        utHitBuilder.setProperty("item_type", "" + currentProduct.getItemType());
        utHitBuilder.setProperty("comment_id", "" + comment.getCommentId());
        utHitBuilder.setProperty("type", comment.isReply() ? "2" : "0");
        if (comment.isReply()) {
            utHitBuilder.setProperty("reply_id", "" + comment.getCommentId());
        }

        UTAnalytics.getInstance().getDefaultTracker().send(utHitBuilder.build());

    }

    /**
     * Clears the adapter and stops the player before switching products, then scrolls to the top
     * and forgets the playing index. The adapter only gets the new product, and the list only
     * collapses to one row, when the product has at least one comment.
     */
    public void bindProduct(VideoProduct product) {
        commentAdapter.currentProduct = null;
        commentAdapter.comments.clear();
        commentAdapter.notifyDataSetChanged();
        currentProduct = product;
        // Stopping with reset drops the loaded media and moves the player to idle, which calls
        // onPlaybackStopped through onPlayerStateChanged.
        player.stop(true);
        layoutManager.reset();
        layoutManager.scrollToPosition(0);

        playingIndex = -1;
        if (currentProduct.getAudioComment() != null && currentProduct.getAudioComment().getCommentList().size() != 0) {
            commentAdapter.setProduct(currentProduct);
            binding.commentList.collapse();
        }
    }

    /**
     * pauseType becomes the reported apEvent: "2" from scrolling, "4" from lifecycle pause. A
     * missing holder is skipped, and the player is stopped in any case.
     */
    public void pausePlayback(String pauseType) {
        // Pause every visible holder that is playing.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        for (int index = firstVisiblePosition; index <= lastVisiblePosition; index++) {
            AudioCommentViewHolder holder =
                    (AudioCommentViewHolder) binding.commentList.findViewHolderForLayoutPosition(index);
            if (holder == null) {
                // At least one VH between first & last visible not available.
                continue;
            }
            // Ordinal 1 is the holder's playing state.
            if (holder.state.ordinal() == 1) {
                // stop report
                reportPrePlayEvent(playState, pauseType, playState.segmentStart, "0");
            }
            // Pause current
            holder.onStop();
        }
        // Stopping with reset leads to the idle callback, which sets playingIndex to -1, so the
        // next tap on the same comment loads it again as a new comment.
        player.stop(true);
    }

    /**
     * Walks the visible rows after expanding the list. The target holder is toggled: if it is not
     * the loaded comment a new source is prepared, otherwise the player pauses or resumes to match
     * the holder. Every other visible holder is stopped, with an end report if it was playing.
     * Returning early on a missing holder skips the final scroll.
     */
    public final void updatePlayback(int targetIndex, PlayTrigger trigger) {
        binding.commentList.expand();
        // Search the entire list of comments from first visible to last visible.
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        // A target below the last visible row is not played; only the last visible holder and the
        // player stop. Example: with rows 0 to 2 visible, target 3 stops row 2, which is how
        // auto-advance ends once it runs off the visible rows.
        if (targetIndex > lastVisiblePosition) {
            AudioCommentViewHolder holder =
                    (AudioCommentViewHolder) binding.commentList.findViewHolderForLayoutPosition(lastVisiblePosition);
            if (holder != null) {
                holder.onStop();
                player.stop(true);

            }
            return;
        }
        // Snapshot the current state for the reports below.
        PlaybackState preAudio = new PlaybackState();
        preAudio.state = playState.state;
        preAudio.wasPlaying = playState.wasPlaying;
        preAudio.segmentStart = playState.segmentStart;
        preAudio.trigger = playState.trigger;
        preAudio.segmentStart = preAudio.startTime = playState.startTime;
        preAudio.audioComment = playState.audioComment;
        preAudio.errorMsg = playState.errorMsg;
        for (int index = firstVisiblePosition; index <= lastVisiblePosition; index++) {
            AudioCommentViewHolder holder =
                    (AudioCommentViewHolder) binding.commentList.findViewHolderForLayoutPosition(index);
            if (holder == null) {
                // At least one VH between first & last visible not available.
                // Abort entire updatePlayback routine.
                return;
            }

            if (index == targetIndex) {
                // Toggle the holder between playing and paused.
                holder.togglePlayback();

                // A different index, or any tap after playingIndex was reset to -1, counts as a
                // new comment. The size check keeps get inside the adapter list.
                if (playingIndex != targetIndex
                        && commentAdapter.comments.size() > targetIndex) {
                    // A new comment: load and start its audio.
                    AudioComment comment = commentAdapter.comments.get(targetIndex);
                    playState.audioComment = comment;
                    // Both timestamps restart here, so later reports measure from the moment of
                    // loading.
                    playState.startTime =
                            playState.segmentStart = System.currentTimeMillis();
                    playState.trigger = trigger;
                    playState.state = PlayerState.IDLE;
                    String voiceUrl = comment.getVoiceUrl();
                    if (!Strings.isNullOrEmpty(voiceUrl)) {
                        MediaSource mediaSource;
                        // A URL containing neither "http" nor "https" is read as a local file
                        // path; anything else goes through the HTTP source. Both sources check
                        // whether to keep loading every 1048576 bytes.
                        if (!voiceUrl.contains("http") && !voiceUrl.contains("https")) {
                            mediaSource = new ProgressiveMediaSource.Factory(new FileDataSourceFactory(), new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(Uri.parse(voiceUrl)));
                        } else {
                            mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("vidchat-audio"), new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(Uri.parse(voiceUrl)));
                        }
                        // Both reset flags are true, so the new source starts from its beginning
                        // with no state left over from the previous comment.
                        player.prepare(mediaSource, true, true);
                        player.setPlayWhenReady(true);
                        playerListener.onPlaybackStarted();
                    }
                    // The player listener moves the state on once ready.
                    playingIndex = targetIndex;
                } else {
                    // The holder has already been toggled. If it is not in ordinal 1 it was just
                    // paused and the player follows; otherwise it was just resumed.
                    if (holder.state.ordinal() != 1) {
                        // Save current segment end.
                        player.setPlayWhenReady(false);
                        playerListener.onPlaybackStopped();
                        playState.state = PlayerState.PAUSE;

                        // apEvent is "3" when the trigger's ordinal is 1 and "1" otherwise. The
                        // snapshot is reported because playState already says PAUSE.
                        reportPrePlayEvent(preAudio, trigger.ordinal() != 1
                                ? "1" : "3", preAudio.segmentStart,
                                "1");
                    } else {
                        playState.state = PlayerState.PLAYING;
                        playState.startTime =
                                playState.segmentStart = System.currentTimeMillis();

                        playState.segmentStart = System.currentTimeMillis();
                        player.setPlayWhenReady(true);
                        playerListener.onPlaybackStarted();
                    }
                    playState.trigger = trigger;

                }

                // Asks for more comments when the target is within three of the end of the
                // product's list and lastIndex is not -1. Example: with 10 comments, targets 7, 8
                // and 9 ask for more.
                VideoProduct product = currentProduct;
                if (product.getAudioComment() != null
                        && product.getAudioComment().getLastIndex() != -1 && moreLoader != null
                        && product.getAudioComment().getCommentList().size() - targetIndex <= 3) {
                    moreLoader.onProductUpdated(product, product.getAudioComment().getLastIndex());
                }
            } else {
                // A playing holder other than the target gets an end report. playingIndex is
                // briefly set to that row so the report carries its position, then restored.
                // apEvent is "0" when the trigger's ordinal is 2 and "1" otherwise.
                if (holder.state.ordinal() == 1) {
                    int selectedIndex = playingIndex;
                    playingIndex = index;
                    reportPrePlayEvent(preAudio, trigger.ordinal() != 2 ? "1" : "0", preAudio.segmentStart, "0");
                    playingIndex = selectedIndex;
                }
                holder.onStop();
            }
        }
        // Example: with rows 0 to 4 visible the center is 2. Target 3 scrolls to 4, target 1
        // scrolls to 0, and target 2 does not scroll.
        int center = (int) ((firstVisiblePosition + lastVisiblePosition) * 0.5F);
        if (targetIndex > center) {
            binding.commentList.smoothScrollToPosition(targetIndex + 1);
        } else if (targetIndex < center) {
            binding.commentList.smoothScrollToPosition(targetIndex - 1 >= 0 ? targetIndex - 1 : 0);
        }
    }

    /**
     * Sends a play-start or error report, then restarts both timestamps so the next report
     * measures from here. Nothing is sent, and no timestamp changes, when startTime is -1, no
     * comment is set, the state is IDLE or no product is bound. Trigger ordinals 2, 3 and 4 become
     * apType "3", "1" and "4"; any other ordinal gives "0".
     */
    public final void reportPlayEvent(PlaybackState audioState,
                                      String apEvent) {
        if (audioState.startTime == -1) {
            LogInternal.e("CI.Service",
                    "audio startTime -1.", null);
            return;
        }
        if (audioState.audioComment == null) {
            LogInternal.e("CI.Service", "audio comment is null.", null);
            return;
        }
        if (audioState.state == PlayerState.IDLE) {
            LogInternal.e("CI.Service", "audio state idle.", null);
            return;
        }
        if (null != currentProduct) {

            // Map the trigger to its report type.
            int ordinal = audioState.trigger.ordinal();
            String apType = ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? "0" : "4" : "1" : "3";
            CommonUtils.logTrackVoicePlay("page_vidchat_home", CommonUtils.buildVidchatKey("home","video","ll1"),
                    "feed",
                    currentProduct.getRecoId(),
                    currentProduct.getItemId(),
                    currentProduct.getItemType(),
                    playingIndex,
                    audioState.audioComment.getProvince(),
                    currentProduct.getForumEntity().getId(),
                    "0",
                    audioState.audioComment.getCommentId(),
                    0,
                    audioState.audioComment.getDuration() * 1000,
                    apType,
                    apEvent,
                    audioState.errorMsg,
                    System.currentTimeMillis() - audioState.startTime);

            audioState.segmentStart = audioState.startTime = System.currentTimeMillis();

        }
    }

    /**
     * Sends an end report for a snapshot. The elapsed time is measured from prevStamp, and
     * wasPlaying is sent exactly as passed in. The timestamps in preAudio are left unchanged. It
     * skips the same cases as reportPlayEvent.
     */
    public final void reportPrePlayEvent(PlaybackState preAudio,
                                         String apEvent, long prevStamp, String wasPlaying) {

        if (preAudio.startTime == -1) {
            LogInternal.e("CI.Service", "preVideo startTime -1.", null);
            return;
        }
        if (preAudio.audioComment == null) {
            LogInternal.e("CI.Service", "preAudio product model is null.", null);
            return;
        }

        if (preAudio.state == PlayerState.IDLE) {
            LogInternal.e("CI.Service",
                    "preAudio state idle. preId:" + preAudio.audioComment.getCommentId(),
                    null);
            return;
        }
        // It also skips a failure that did not cut off playback; onPlayerError has already sent a
        // report for that failure.
        if (!preAudio.wasPlaying && preAudio.state == PlayerState.FAIL) {
            return;
        }
        if (null != currentProduct) {
            // Map the trigger to its report type.
            int ordinal = preAudio.trigger.ordinal();
            String apType = ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? "0" : "4" : "1" : "3";

            CommonUtils.trackVoiceEnd("page_vidchat_home", CommonUtils.buildVidchatKey("home","video","ll1"),
                    "feed",
                    currentProduct.getRecoId(),
                    currentProduct.getItemId(),
                    currentProduct.getItemType(),
                    playingIndex,
                    preAudio.audioComment.getProvince(),
                    currentProduct.getForumEntity().getId(),
                    "0",
                    preAudio.audioComment.getCommentId(),
                    0,
                    preAudio.audioComment.getDuration() * 1000,
                    apType,
                    apEvent,
                    wasPlaying,
                    System.currentTimeMillis() - prevStamp);

        }
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onVolumeChanged(float volume) {

    }

    /**
     * wasPlaying records whether the error stopped a playing comment. reportPlayEvent then sends
     * apEvent "0" with the error message and restarts the timestamps.
     */
    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        if (playState.state == PlayerState.PLAYING) {
            playState.wasPlaying = true;
        }
        playState.state = PlayerState.FAIL;
        playState.errorMsg = exception.getMessage();
        reportPlayEvent(playState, "0");

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Player state 1 is idle, 2 buffering, 3 ready and 4 ended.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 1:
                // Idle.
                playerListener.onPlaybackStopped();
                // Reached after every stop with reset, so the comment that was loaded must be
                // loaded again before it plays.
                playingIndex = -1;
                break;
            case 2:
                // Buffering: noop
                break;
            case 3:
                // Ready.
                playState.wasPlaying = false;
                playState.errorMsg = "0";
                // Only the first ready state after a load sends a start report. Ready states that
                // follow buffering or a resume find PLAYING or PAUSE instead.
                if (playState.audioComment != null && playState.state == PlayerState.IDLE) {
                    playState.state = PlayerState.PLAYING;
                    reportPlayEvent(playState, "1");
                }

                if (playingIndex != -1) {
                    AudioCommentViewHolder holder =
                            (AudioCommentViewHolder) binding.commentList.findViewHolderForLayoutPosition(playingIndex);
                    if (holder != null) {
                        holder.onResume();
                    }
                }
                break;
            case 4:
                // Ended: report and move on to the next comment.
                reportPrePlayEvent(playState, "0", playState.segmentStart, "0");
                // Advances to the next row with the AUTO trigger. If that row lies below the last
                // visible one, updatePlayback only stops playback.
                updatePlayback(playingIndex + 1, PlayTrigger.AUTO);
                break;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {

    }

    public void setCommentLoader(CommentInteractionCallback loader) {
        moreLoader = loader;
    }

    public void pauseForScroll() {
        pausePlayback("2");
    }

    /**
     * The list calls this after it grows. The title slides by the height gained, and the count
     * view, if visible, fades out with a CommentAnimatorListener attached.
     */
    @Override
    public void onExpandChanged(int height, int expandTriggerState) {
        CommentAnimator.animateSlideIn(binding.titleText, height, expandTriggerState);
        if (commentCountView.getVisibility() == View.VISIBLE) {
            CommentAnimator.animateSlideFadeOut(commentCountView, height,
                    expandTriggerState,
                    new CommentAnimatorListener(this));
        }
    }

    /**
     * Adds a page of comments, then expands the list, which grows to as many as three rows when it
     * has that many items.
     */
    public void loadComments(long lastCreateTime, List<AudioComment> comments) {
        commentAdapter.appendComments(lastCreateTime, comments);
        binding.commentList.expand();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        pausePlayback("4");
    }

    /**
     * Ends the account subscription and drops the player, views and listener. The delayed task in
     * insertAudioComment checks binding and stops when it is null.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        disposables.dispose();
        disposables = null;
        binding = null;
        commentCountView = null;
        playerListener = null;
    }
}
