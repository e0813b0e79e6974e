/*
 * Drives one shared ExoPlayer for a feed of recommended videos. attachView moves the player onto
 * the newly selected holder, builds a cached progressive source for that product's URL and starts
 * playback, while preloadNext writes the first 100 KB of the next two videos into the same cache
 * on a worker thread. One PlayState holds the current product, its LOADING/PLAYING/FAIL status,
 * start time and error codes; player callbacks update it, and the report methods send play, end,
 * stutter and interaction events from it. Lifecycle callbacks stop, re-prepare and release the
 * player. attachView and preloadNext can only act once setProducts has supplied the list they
 * index by position.
 */
package com.uc.vidchat.business.recommend;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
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
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.common.base.Strings;

import base.player.AppMonitor;

import com.google.android.exoplayer2.source.TrackGroupArray;
import app.packages.CommonUtils;
import com.uc.sdk.ulog.LogInternal;
import app.feed.holder.AudioRecordSink;
import com.uc.video.business.feed.PlayStatus;
import app.feed.holder.VideoViewHolder;
import app.di.ExoCacheHolder;
import app.core.base.AppExecutors;
import app.attribution.ColdBootTracker;
import com.uc.vidchat.business.comment.CommentInteractiveService;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simplified wrapper of video view holder.
 * Support simple play operation.
 */
public class RecommendVideoPlaybackService implements LifecycleObserver, Player.EventListener, VideoListener, CommentInteractiveService.PlaybackListener
{

    /**
     * Supplies workerExecutor, on which preloadNext runs its cache writes off the calling thread.
     */
    public AppExecutors host;

    /**
     * Obtained once in the constructor and set to null by onDestroy.
     */
    public SimpleExoPlayer player;

    /**
     * The large SimpleCache shared by playback and preloading, so bytes that preloadNext writes
     * are read back by the player.
     */
    public SimpleCache bandwidthMeter;

    /**
     * Reads through the cache first and fetches misses over HTTP; used both for playback sources
     * and for CacheWriter preloads.
     */
    public CacheDataSourceFactory dataSourceFactory;

    /**
     * Holder currently bound to the player, always cast to VideoViewHolder; null until the first
     * attachView.
     */
    public AudioRecordSink playerView;

    /**
     * Source of the attached video, kept so onResume can re-prepare it after onPause stopped the
     * player; null when that product had no URL.
     */
    public MediaSource mediaSource;

    public PlayState playState;

    /**
     * Wall-clock time of the last preloadNext call, used for its one-second throttle.
     */
    public long lastScrollTime;

    public List<VideoProduct> products;

    /**
     * Maps BUFFERING and READY to the elapsedRealtime of the latest entry into that state while
     * playWhenReady is set; reset clears it.
     */
    public SparseArray<Long> stateTimes = new SparseArray<>();

    /**
     * Registers this object for player and video events, and sets repeat-all so a single attached
     * video loops.
     */
    public RecommendVideoPlaybackService(Context context, AppExecutors host)
    {

        this.host = host;
        player = AppMonitor.getPlayer(context);
        player.addListener(this);
        player.addVideoListener(this);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        bandwidthMeter = ExoCacheHolder.Companion.getLargeCache();
        dataSourceFactory = new CacheDataSourceFactory(bandwidthMeter, new DefaultHttpDataSourceFactory("exoplayer-vidchat"));

        playState = new PlayState();
    }

    /**
     * Looks the product up by the bound holder's adapter position, so it tracks whichever holder
     * attachView last bound.
     */
    public VideoProduct getCurrentProduct()
    {

        return products == null ? null : products.get(((VideoViewHolder) playerView).getAdapterPosition());
    }

    /**
     * Runs three independent steps on each state change: stutter timing, the first-ready success
     * report, and the screen keep-on flag.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {

        if (playWhenReady && stateTimes != null) {
            if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) {
                stateTimes.put(playbackState, SystemClock.elapsedRealtime());
                // Size 2 means both a BUFFERING and a READY time were recorded since the last
                // reset; each later transition overwrites one key, so every buffering-to-ready gap
                // is measured again.
                if (stateTimes.size() == 2) {
                    final long preparedTime = stateTimes.get(Player.STATE_BUFFERING);
                    final long readyTime = stateTimes.get(Player.STATE_READY);
                    // If buffering started after the last ready time, playback is still stalled
                    // and nothing is sent. Example: buffering at 10000 ms and ready at 10350 ms
                    // give a reported stu_tm of 350.
                    if (readyTime > preparedTime) {
                        final long st = readyTime - preparedTime;
                        Log.i("RVP.Service", String.valueOf(st));
                        final String sceneId = CommonUtils.concatStrings("home", "0");
                        final String recoId = playState.product.getRecoId();
                        final long itemId = playState.product.getItemId();
                        final String location = ColdBootTracker.INSTANCE.getLocation();
                        Map<String, String> params = new HashMap<>();
                        params.put("spm", sceneId);
                        params.put("ev_ct", "video_perform");
                        params.put("reco_id", recoId);
                        params.put("item_id", String.valueOf(itemId));
                        params.put("location", location);
                        params.put("stu_tm", String.valueOf(st));
                        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("video_stutter");
                        builder.setEventPage("page_vidchat_home");
                        builder.setProperties(params);
                        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
                    }
                }
            }
        }

        // Only the first READY after attachView set LOADING counts as a successful start; later
        // READY states after rebuffering find PLAYING and report nothing.
        if (playbackState == Player.STATE_READY) {
            if (playState != null && playState.state == PlayStatus.LOADING) {
                playState.state = PlayStatus.PLAYING;
                playState.failedWhilePlaying = false;
                playState.responseCode = "0";
                playState.errorCode = "0";
                // reportPlayState measures from the startTime set in attachView, so this reports
                // the start-up delay and then restarts the timer.
                reportPlayState(playState, "1");
                if (ColdBootTracker.INSTANCE.restart) {
                    ColdBootTracker.INSTANCE.markTime("video_play");
                    ColdBootTracker.INSTANCE.reportColdBoot("page_vidchat_unknown", CommonUtils.concatStrings("unknown", "0"), "perf", getCurrentProduct().getRecoId(), getCurrentProduct().getItemId());
                }
            }
        }

        // The screen is kept on only while playback is wanted and the player is buffering or
        // ready.
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !playWhenReady) {
            if (playerView != null) {
                ((VideoViewHolder) playerView).binding.player.setKeepScreenOn(false);
            }
        }
        else {
            if (playerView != null) {
                ((VideoViewHolder) playerView).binding.player.setKeepScreenOn(true);
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode)
    {

        Log.w("RVP.Service", "onRepeatModeChanged:" + repeatMode);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
    {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
    {


    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
    {

        Log.w("RVP.Service", new StringBuilder("onPlaybackParametersChanged:")
            .append(playbackParameters.toString()).toString());
    }

    /**
     * Turns the exception into playState.errorCode: an HTTP status error gives "1" with the status
     * in responseCode, a bad content type "2", other HTTP errors "3", renderer "4", unexpected
     * "5", types 3 and 4 give "6" and "7", and anything else "8".
     */
    @Override
    public void onPlayerError(ExoPlaybackException e)
    {

        switch (e.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                IOException source = e.getSourceException();
                // A source exception that is not an HTTP data source exception leaves errorCode at
                // its previous value.
                if (source instanceof HttpDataSource.HttpDataSourceException) {
                    HttpDataSource.HttpDataSourceException httpException = (HttpDataSource.HttpDataSourceException) source;
                    if (httpException instanceof HttpDataSource.InvalidResponseCodeException) {
                        HttpDataSource.InvalidResponseCodeException responseCodeException = (HttpDataSource.InvalidResponseCodeException) httpException;
                        playState.errorCode = "1";
                        playState.responseCode = String.valueOf(responseCodeException.responseCode);
                    }
                    else if (httpException instanceof HttpDataSource.InvalidContentTypeException) {
                        playState.errorCode = "2";
                    }
                    else {
                        playState.errorCode = "3";
                    }
                }
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                playState.errorCode = "4";
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                playState.errorCode = "5";
                break;
            case 3:
                playState.errorCode = "6";
                break;
            case 4:
                playState.errorCode = "7";
                break;
            default:
                playState.errorCode = "8";
        }

        // This flag lets reportSwitchOut still send an end event for a video that played before it
        // failed.
        if (playState.state == PlayStatus.PLAYING) {
            playState.failedWhilePlaying = true;
        }
        playState.state = PlayStatus.FAIL;
        // Reported as a failure; reportPlayState also restarts startTime from now.
        reportPlayState(playState, "0");
    }

    @Override
    public void onLoadingChanged(boolean isLoading)
    {


    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason)
    {


    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
    {


    }

    @Override
    public void onPositionDiscontinuity(int reason)
    {


    }

    @Override
    public void onSurfaceSizeChanged(int width, int height)
    {


    }

    @Override
    public void onSeekProcessed()
    {

        Log.w("RVP.Service", "onSeekProcessed");
    }

    /**
     * Hides the bound holder's cover image and clears stateTimes, so stutter timing starts over;
     * needs a holder already attached.
     */
    public void reset()
    {

        ((VideoViewHolder) playerView).binding.coverImage.setVisibility(View.GONE);

        if (stateTimes != null) {
            stateTimes.clear();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy()
    {

        // A video still loading when the screen is destroyed is reported with status "2" before
        // the player is released.
        if (playState != null && playState.product != null) {
            if (playState.state == PlayStatus.LOADING) {
                reportPlayState(playState, "2");
            }
        }

        if (player != null) {
            player.release();
            player = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause()
    {

        // Stopping without reset keeps the position, so onResume can re-prepare mediaSource
        // without resetting position or state.
        player.stop(false);

        if (playerView != null) {
            ((VideoViewHolder) playerView).binding.player.onPause();
        }

        if (playState != null && playState.product != null) {
            // Sends an end event covering the time since startTime; onResume restarts startTime,
            // so each visible stretch is timed separately.
            if (playState.state == PlayStatus.PLAYING) {
                String sceneId = CommonUtils.concatStrings("home", "video");
                CommonUtils.trackVideoEnd("page_vidchat_home",
                    sceneId, "feed", playState.product.getRecoId(),
                    playState.product.getItemId(), playState.product.getItemType(), playState.product.getForumEntity().getId(),
                    playState.product.getVideoDuration() * 1000,
                    System.currentTimeMillis() - playState.startTime, false, 1,
                    "3",
                    playState.product.getRecoTm());
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume()
    {

        if (playState != null && playState.product != null) {
            if (playState.state == PlayStatus.PLAYING) {
                playState.startTime = System.currentTimeMillis();
            }
        }

        if (mediaSource != null) {
            player.prepare(mediaSource, false, false);
        }

        if (playerView != null) {
            ((VideoViewHolder) playerView).binding.player.onResume();
        }
    }

    /**
     * Sends the comment-voice event for the current product, with isLike as "1" or "0"; does
     * nothing before any product is attached.
     */
    public void reportHomeExit(boolean isLike)
    {

        VideoProduct product = playState.product;
        if (product == null) {
            return;
        }
        String sceneId = CommonUtils.buildVidchatKey("home", "video", "bottom");
        CommonUtils.trackCommentVoice("page_vidchat_home", sceneId, "feed", product.getRecoId(),
            product.getItemId(), product.getItemType(), product.getForumEntity().getId(), "0", 0, isLike ? "1" : "0");
    }

    public void preloadNext(int position)
    {

        long ct = System.currentTimeMillis();
        // Calls less than 1000 ms apart are skipped but still move lastScrollTime, so steady fast
        // scrolling keeps suppressing preloads. Example: calls at 0, 800 and 1700 ms: 800 is
        // skipped (800 < 1000), and so is 1700 (900 < 1000 since 800).
        if (ct - lastScrollTime < 1000) {
            lastScrollTime = ct;
            Log.w("RVP.Service", "Too fast scroll, ignore preload");
            return;
        }
        lastScrollTime = ct;

        if (products != null) {
            // Positive only when position + 1 is a valid index. Example: size 10 and position 8
            // give 10 - 8 - 1 = 1, so item 9 is preloaded, while 10 - 8 - 2 = 0 skips the second
            // one.
            if (products.size() - position - 1 > 0) {
                if (!Strings.isNullOrEmpty(products.get(position + 1).getVideoUrl())) {
                    // The task reads products again when it runs on the worker, and any failure is
                    // printed and dropped, so a preload never affects playback.
                    host.workerExecutor.execute(() -> {
                        try {
                            // cache the first 100 KB
                            new CacheWriter(dataSourceFactory.createDataSource(), new DataSpec(Uri.parse(products.get(position + 1).getVideoUrl()), 0, 100 * 1024,
                                null), null, null).cache();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }

            // Same as above for the item two ahead, which must also exist and have a non-empty
            // URL.
            if (products.size() - position - 2 > 0) {
                if (!Strings.isNullOrEmpty(products.get(position + 2).getVideoUrl())) {
                    host.workerExecutor.execute(() -> {
                        try {
                            // cache the first 100 KB
                            new CacheWriter(dataSourceFactory.createDataSource(), new DataSpec(Uri.parse(products.get(position + 2).getVideoUrl()), 0, 100 * 1024,
                                null), null, null).cache();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        }
    }

    /**
     * Moves the single player to the given holder, reports the outcome of the previous video, then
     * prepares and plays the new one.
     */
    public void attachView(AudioRecordSink view)
    {

        // The previous holder gets its cover back and is detached only after a full reset stop, so
        // it never shows a stale frame.
        if (playerView != null) {
            VideoViewHolder previous = (VideoViewHolder) playerView;
            previous.binding.coverImage.setVisibility(View.VISIBLE);
            player.stop(true);
            previous.binding.player.setPlayer(null);
        }

        playerView = view;

        ((VideoViewHolder) playerView).bindPlayer(player);

        // An adapter position below zero or past the list means the holder has no usable item; the
        // player stays bound but nothing is prepared.
        if (products != null && ((VideoViewHolder) view).getAdapterPosition() >= 0
            && products.size() > ((VideoViewHolder) view).getAdapterPosition()) {
            VideoProduct product = products.get(((VideoViewHolder) playerView).getAdapterPosition());
            // Reports are sent from shallow clones, so they read a snapshot of the previous video
            // while playState itself is reassigned below; a video past LOADING gets an end event.
            if (null != playState.product && playState.startTime != -1 && playState.state != PlayStatus.LOADING) {
                try {
                    reportSwitchOut((PlayState) playState.clone(), product);
                }
                catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            else if (null != playState.product && playState.state == PlayStatus.LOADING) {
                try {
                    reportPlayState((PlayState) playState.clone(), "2");
                }
                catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            playState.product = product;
            playState.state = PlayStatus.LOADING;
            String url = product.getVideoUrl();
            if (url != null) {
                // Progressive source over the cached data source; 1048576 bytes is 1 MiB between
                // continue-loading checks.
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
                // Set before prepare, so the success report on first READY covers the whole
                // preparation.
                playState.startTime = System.currentTimeMillis();
                player.prepare(mediaSource, true, true);
                player.setPlayWhenReady(true);
                if (ColdBootTracker.INSTANCE.restart) {
                    ColdBootTracker.INSTANCE.markTime("video_prepare");
                }
                String sceneId = CommonUtils.concatStrings("home", "video");
                CommonUtils.trackExposure("page_vidchat_home",
                    ((VideoViewHolder) playerView).itemView,
                    "video",
                    String.valueOf(product.getItemId()),
                    sceneId,
                    "feed",
                    product.getRecoId(),
                    product.getItemId(),
                    product.getItemType(),
                    product.getForumEntity().getId(),
                    product.getRecoTm());
            }
            else {
                // Cleared so onResume does not re-prepare the previous video's source; startTime
                // is then left as reportSwitchOut set it, so later reports stop at their guards.
                mediaSource = null;
                Log.w("RVP.Service", "onSelectContainer video play can not play because of null httpUrl");
            }
        }
        else {
            Log.w("RVP.Service", "onSelectContainer illegal inner ref");
        }
    }

    /**
     * Sends a play event with the time elapsed since state.startTime; without a start time or
     * product it only logs and returns.
     */
    public final void reportPlayState(PlayState state, String isSuccess)
    {

        if (state.startTime == -1) {
            LogInternal.e("RVP.Service", "video startTime -1.", null);
            return;
        }
        if (state.product == null) {
            LogInternal.e("RVP.Service", "video product model is null.", null);
            return;
        }
        String sceneId = CommonUtils.concatStrings("home",
            "video");
        // 播放跟踪打点
        CommonUtils.trackVideoPlay("page_vidchat_home",
            sceneId, "feed",
            state.product.getRecoId(),
            state.product.getItemId(),
            state.product.getItemType(),
            state.product.getForumEntity().getId(),
            state.product.getVideoDuration() * 1000,
            System.currentTimeMillis() - state.startTime, isSuccess,
            state.errorCode, state.responseCode,
            state.product.getRecoTm());
        // Restarts the timer so the next report measures from here. Example: startTime 1000 and
        // now 1800 report 800 ms, and startTime becomes 1800.
        state.startTime = System.currentTimeMillis();
    }

    /**
     * Sends the comment result event for the current product with the given duration and status; a
     * no-op without a product.
     */
    public void reportDuration(long duration, String status)
    {

        VideoProduct product = playState.product;
        if (product == null) {
            return;
        }
        String sceneId = CommonUtils.buildVidchatKey("home", "video", "bottom");
        CommonUtils.trackCommentResult("page_vidchat_home", sceneId, "feed", product.getRecoId(),
            product.getItemId(), product.getItemType(), product.getForumEntity().getId(), "0", 0, duration, status);
    }

    /**
     * Sends the end event for the previous video, skipping it if untimed, still loading, the same
     * item again, or failed before ever playing.
     */
    public final void reportSwitchOut(PlayState preState, VideoProduct product)
    {

        if (preState.startTime == -1) {
            LogInternal.e("RVP.Service", "preVideo startTime -1.", null);
            return;
        }
        VideoProduct preProduct = preState.product;
        if (preProduct == null) {
            LogInternal.e("RVP.Service", "preVideo product model is null.", null);
            return;
        }
        if (preState.state == PlayStatus.LOADING) {
            LogInternal.e("RVP.Service", new StringBuilder("preVideo state idle. preId:")
                .append(preState.product.getItemId())
                .append(" proId:").append(product.getItemId()).toString(), null);
            return;
        }
        if (preProduct != null && preProduct.getItemId() == product.getItemId()) {
            LogInternal.e("RVP.Service", "preVideo repeated statistics.", null);
            return;
        }
        if (preState.failedWhilePlaying) {
            // a failure during playback is still reported
        }
        else {
            if (preState.state == PlayStatus.FAIL) {
                return;
            }
        }
        String recoId = CommonUtils.concatStrings("home",
            "video");
        CommonUtils.trackVideoEnd("page_vidchat_home",
            recoId,
            "feed",
            preState.product.getRecoId(),
            preState.product.getItemId(),
            preState.product.getItemType(),
            preState.product.getForumEntity().getId(),
            preState.product.getVideoDuration() * 1000,
            System.currentTimeMillis() - preState.startTime,
            false, 1,
            "8",
            preState.product.getRecoTm());
        // Resets the live playState, not preState, to its initial values; attachView then fills in
        // the new product and start time.
        playState.product = null;
        playState.state = PlayStatus.LOADING;
        playState.startTime = -1;
        playState.responseCode = "0";
        playState.errorCode = "0";
        playState.failedWhilePlaying = false;
    }

    /**
     * Only the first list is kept and later calls are ignored, so items added afterwards are seen
     * only if they go into that same list object.
     */
    public void setProducts(List<VideoProduct> products)
    {

        if (this.products == null) {
            this.products = products;
        }
    }


    @Override
    public void onPlaybackStopped()
    {

        // Restores full volume once the comment service's playback ends.
        player.setVolume(1.0f);
    }

    @Override
    public void onPlaybackStarted()
    {

        // Mutes the video while the comment service's playback runs.
        player.setVolume(0);
    }


    /**
     * Mutable record of the attached video; clone is shallow, so clones share the same product
     * object.
     */
    public class PlayState implements Cloneable
    {

        public PlayStatus state = PlayStatus.LOADING;

        public VideoProduct product;

        /**
         * -1 means not timed; both report methods refuse a state with this value.
         */
        public long startTime = -1;

        public boolean failedWhilePlaying = false;

        /**
         * "0" in responseCode and errorCode means no error; attachView's first READY and
         * reportSwitchOut restore it.
         */
        public String responseCode = "0";

        public String errorCode = "0";

        @Override
        public Object clone() throws CloneNotSupportedException
        {

            return super.clone();
        }
    }
}
