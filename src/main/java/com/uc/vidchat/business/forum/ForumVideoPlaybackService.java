/*
 * Plays the video of the currently attached feed item holder through one looping ExoPlayer,
 * reading its data through a shared disk cache, and fills that cache with the first bytes of the
 * next two items. attachPlayerView moves the player to a new holder and list position.
 * preloadNearby runs as the list scrolls. The lifecycle callbacks stop, re-prepare and release the
 * player along with the host screen. One mutable PlaybackState passes the current item, its state,
 * a start timestamp and error codes from the player callbacks to the two report methods, which
 * send play and end events and then reset the timestamp or the state. setProducts must supply the
 * list before views are attached, or no media is prepared.
 */
package com.uc.vidchat.business.forum;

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
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.common.base.Strings;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.model.entity.VideoProduct;

import app.packages.CommonUtils;
import app.di.ExoCacheHolder;
import app.forum.feed.ForumMarker;
import app.forum.feed.VideoProductHolder;
import app.feed.holder.PlayState;
import app.core.base.AppExecutors;

import java.io.IOException;
import java.util.List;

/**
 * ForumProduct播放缓存控制类；
 * 处理生命周期内视频的播放与缓存；
 */
public class ForumVideoPlaybackService implements LifecycleObserver, Player.EventListener, VideoListener {
    private final static String TAG = "FVP.Service";
    /**
     * Supplies the main-thread handler used by the lifecycle callbacks and the worker executor
     * used for preloading.
     */
    public AppExecutors hostContext;
    public SimpleExoPlayer player;

    /**
     * The holder that currently owns the player. It is cast to VideoProductHolder wherever it is
     * used.
     */
    public ForumMarker playerView;
    public CacheDataSourceFactory cacheDataSourceFactory;
    /**
     * The cache behind cacheDataSourceFactory. Playback and preloading both read through that
     * factory, so bytes written by preloadNearby can be served to the player later.
     */
    public SimpleCache upstreamFactory;
    /**
     * Kept so that onResume can prepare the same source again after onPause has stopped the
     * player. It is null when the attached item has no URL.
     */
    public MediaSource mediaSource;
    public PlaybackState playbackState;
    /**
     * Indexed by the holder's adapter position in attachPlayerView and preloadNearby.
     */
    public List<VideoProduct> products;

    /**
     * Time of the last preloadNearby call, used to drop preloads while the user scrolls quickly.
     */
    public long lastScrollTime = 0;

    public class PlaybackState implements Cloneable {
        /**
         * 当前播放的视频对象；
         */
        public VideoProduct product;
        /**
         * 当前播放对象的播放状态
         */
        public PlayState state = PlayState.LOADING;
        /**
         * 视频开始播放时刻，用于统计播放时长，-1表示未开始播放；
         */
        public long startTime = -1;
        /**
         * 发生播放异常时视频是否已处于播放状态；
         */
        public boolean wasPlaying = false;
        /**
         * 视频播放发生异常时对应的errorCode，正常状态为0；
         */
        public String errorCode = "0";
        /**
         * 视频播放发生异常时对应的上行响应码，正常状态为0；
         */
        public String responseCode = "0";

        /**
         * Makes a shallow copy, so the copy shares the same VideoProduct. attachPlayerView reports
         * on a copy so that the report methods, which change the startTime of the state they are
         * given, do not touch the live one.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * REPEAT_MODE_ALL loops the single prepared item. The service registers itself for both player
     * events and video events before any media is prepared.
     */
    public ForumVideoPlaybackService(Context context, AppExecutors hostContext) {
        this.hostContext = hostContext;
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(this);
        player.addVideoListener(this);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        upstreamFactory = ExoCacheHolder.Companion.getSmallCache();
        cacheDataSourceFactory = new CacheDataSourceFactory(upstreamFactory,
                new DefaultHttpDataSourceFactory("exoplayer-vidchat"));
        playbackState = new PlaybackState();
    }

    /**
     * 统计播放错误信息：按异常类型设置errorCode，并上报一次播放状态；
     * @param error
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only case 0 reads getSourceException and sorts it by HTTP exception subtype. A source
        // exception that is not an HttpDataSourceException leaves errorCode at its previous value.
        switch (error.type) {
            case 0:
                IOException sourceException = error.getSourceException();
                if (sourceException instanceof HttpDataSource.HttpDataSourceException) {
                    HttpDataSource.HttpDataSourceException httpException = (HttpDataSource.HttpDataSourceException) sourceException;
                    if (httpException instanceof HttpDataSource.InvalidResponseCodeException) {
                        playbackState.errorCode = "1";
                        playbackState.responseCode = String.valueOf(((HttpDataSource.InvalidResponseCodeException) httpException).responseCode);
                    } else if (httpException instanceof HttpDataSource.InvalidContentTypeException) {
                        playbackState.errorCode = "2";
                    } else {
                        playbackState.errorCode = "3";
                    }
                }
                break;
            case 1:
                playbackState.errorCode = "4";
                break;
            case 2:
                playbackState.errorCode = "5";
                break;
            case 3:
                playbackState.errorCode = "6";
                break;
            case 4:
                playbackState.errorCode = "7";
                break;
            default:
                playbackState.errorCode = "8";
                break;
        }
        // wasPlaying records that the failure came after playback had started. reportPreload
        // checks this flag so that an item that failed before it ever played gets no end event.
        if (playbackState.state == PlayState.PLAYING) {
            playbackState.wasPlaying = true;
        }
        playbackState.state = PlayState.FAIL;
        // reportPlayback sends the event and then resets startTime to now.
        reportPlayback(playbackState, "0");
    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * 播放状态变化时更新播放记录、封面和屏幕常亮；
     *
     * @param playWhenReady Whether playback will proceed when ready.
     * @param playbackState One of the {@code STATE} constants.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                if (null == this.playbackState) {
                    break;
                }
                // Only the first READY after attachPlayerView counts. The reported duration is the
                // load time since startTime was set there, and reportPlayback then resets
                // startTime so the later end event measures play time only.
                if (this.playbackState.state == PlayState.LOADING) {
                    this.playbackState.state = PlayState.PLAYING;
                    this.playbackState.wasPlaying = false;
                    this.playbackState.errorCode = "0";
                    this.playbackState.responseCode = "0";
                    reportPlayback(this.playbackState, "1");
                }
                break;
            case Player.STATE_ENDED:
                ((VideoProductHolder) playerView).binding.thumbnail.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The screen stays on only while the player is neither idle nor ended and is set to play
        // when ready.
        switch (playbackState) {
            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                if (null != playerView) {
                    ((VideoProductHolder) playerView).binding.player.setKeepScreenOn(false);
                }
                break;
            default:
                if (playWhenReady) {
                    if (null != playerView) {
                        ((VideoProductHolder) playerView).binding.player.setKeepScreenOn(true);
                    }
                } else {
                    if (null != playerView) {
                        ((VideoProductHolder) playerView).binding.player.setKeepScreenOn(false);
                    }
                }
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onRepeatModeChanged(int value) {

    }

    @Override
    public void onLoadingChanged(boolean value) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean value) {

    }

    @Override
    public void onPositionDiscontinuity(int value) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Hides the cover once video is visible. attachPlayerView shows the previous holder's cover
     * again when it detaches that holder.
     */
    @Override
    public void onRenderedFirstFrame() {
        ((VideoProductHolder) playerView).binding.thumbnail.setVisibility(View.GONE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // An item still loading at teardown gets a report with state "2". An item that is playing
        // gets none here.
        if (null != playbackState && null != playbackState.product) {
            if (playbackState.state == PlayState.LOADING) {
                // 加载中退出也上报一次停止播放
                reportPlayback(playbackState, "2");
            }
        }
        // The field is nulled so that the main-thread task posted by onPause skips the released
        // player.
        if(null != player) {
            player.release();
            player = null;
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (null != playbackState && null != playbackState.product) {
            if (playbackState.state == PlayState.PLAYING) {
                //恢复时重新开始计时
                playbackState.startTime = System.currentTimeMillis();
            }
        }
        hostContext.mainThread.mainHandler.post(() -> {
            if(null != mediaSource) {
                // Prepares without resetting position or state, so playback continues from where
                // onPause stopped it.
                player.prepare(mediaSource, false, false);
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        hostContext.mainThread.mainHandler.post(() -> {
            if (null != player) {
                // stop(false) keeps the current media and position for onResume to continue from.
                player.stop(false);
            }
        });
        if (null != playbackState && null != playbackState.product) {
            if (playbackState.state == PlayState.PLAYING) {
                //上报video exit埋点
                String pageName = CommonUtils.concatStrings("chat", "video");
                String recoId = playbackState.product.getRecoId();
                long containerId = playbackState.product.getItemId();
                int containerType = playbackState.product.getItemType();
                long forumId = playbackState.product.getForumEntity().getId();
                long videoDuration = playbackState.product.getVideoDuration() * 1000;
                // Measures from the last startTime, which onResume or reportPlayback set, up to
                // the pause.
                long videoPlayDuration = System.currentTimeMillis() - playbackState.startTime;
                CommonUtils.trackVideoEnd("page_vidchat_chat", pageName,
                        "chat", recoId, containerId, containerType, forumId,
                        videoDuration, videoPlayDuration, true, 0, "3", playbackState.product.getRecoTm());
            }
        }
    }

    // 每个视频预加载的字节数（100KB）
    private static final long PRELOAD_LENGTH = 100L * 1024L;

    /**
     * 预缓存当前位置之后的两个视频；
     *
     * @param position
     */
    public void preloadNearby(int position) {
        // 快速上下滑优化
        long now = System.currentTimeMillis();
        // Each call inside the window moves lastScrollTime forward. For example, calls at 0, 500,
        // 1200 and 2300 ms preload only at 0 and 2300, because each of the middle calls came less
        // than 1000 ms after the one before it.
        if (now - lastScrollTime < 1000L) {
            lastScrollTime = now;
            Log.w(TAG, "Too fast scroll, ignore preload");
            return;
        }
        lastScrollTime = now;
        if (null != products) { // 下一个视频预加载
            // True when index position+1 exists. With 5 products and position 3, index 4 is
            // preloaded, and the check below (5-3-2 = 0) skips index 5.
            if (products.size() - position - 1 > 0) {
                if (!Strings.isNullOrEmpty(products.get(position + 1).getVideoUrl())) {
                    hostContext.workerExecutor.execute((Runnable) () -> {
                        // Caches only the first PRELOAD_LENGTH bytes from offset 0 on the worker
                        // thread. The list is read again when the task runs, not when it is
                        // queued.
                        DataSpec dataSpec = new DataSpec(Uri.parse(products.get(position + 1).getVideoUrl()),0,PRELOAD_LENGTH,null);
                        try {
                            new CacheWriter(cacheDataSourceFactory.createDataSource(), dataSpec, null, null).cache();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
            // Same as above for index position+2.
            if (products.size() - position - 2 > 0) {//下下一个视频预加载
                if (!Strings.isNullOrEmpty(products.get(position + 2).getVideoUrl())) {
                    hostContext.workerExecutor.execute((Runnable) () -> {
                        DataSpec dataSpec = new DataSpec(Uri.parse(products.get(position + 2).getVideoUrl()), 0, PRELOAD_LENGTH, null);
                        try {
                            new CacheWriter(cacheDataSourceFactory.createDataSource(), dataSpec, null, null).cache();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        }
    }

    /**绑定新的播放视图，并开始播放其当前位置对应的视频；
     *
     * @param playerView
     */
    public void attachPlayerView(ForumMarker playerView) {
        // stop(true) resets the player and clears its media before the old holder lets go of it.
        // The old holder's cover is shown again.
        if (null != this.playerView) {
            ((VideoProductHolder) this.playerView).binding.thumbnail.setVisibility(View.VISIBLE);
            player.stop(true);
            ((VideoProductHolder) this.playerView).binding.player.setPlayer(null);
        }
        this.playerView = playerView;
        ((VideoProductHolder) this.playerView).bindPlayer(player);
        // Needs a loaded list and an adapter position inside it. A holder with no position yet
        // gives -1 and only triggers the warning below.
        if (null != products && ((VideoProductHolder) playerView).getAdapterPosition() >= 0
                && products.size() > ((VideoProductHolder) playerView).getAdapterPosition()) {
            VideoProduct product = products.get(((VideoProductHolder) this.playerView).getAdapterPosition());
            // A one-pass block: break exits once a report has been made, and a failed clone drops
            // out without a report. When there is no previous product, as on the first attach,
            // nothing is reported.
            do {
                if (null != playbackState.product && playbackState.startTime != -1 &&
                        playbackState.state != PlayState.LOADING) {
                    try {
                        // The previous item was playing or failed after starting, so an end event
                        // is sent for it. reportPreload also clears the live state before the
                        // fields are set below.
                        reportPreload((PlaybackState) playbackState.clone(), product);
                        break;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                } else if (null != playbackState.product && playbackState.state == PlayState.LOADING) {
                    //视频加载的时候切换视频，统计停止播放,但不改变状态
                    try {
                        reportPlayback((PlaybackState) playbackState.clone(), "2");
                        break;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            } while (false);

            // The new item starts out as LOADING. onPlayerStateChanged moves it to PLAYING on the
            // first READY.
            this.playbackState.product = product;
            this.playbackState.state = PlayState.LOADING;

            String httpUrl = product.getVideoUrl();
            if (null != httpUrl) {
                // continueLoadingCheckIntervalBytes is set to 1048576, which is 1024 × 1024 bytes.
                mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory, new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(Uri.parse(httpUrl)));
                // Starting the clock before prepare makes the report on the first READY measure
                // the load time.
                playbackState.startTime = System.currentTimeMillis();
                // resetPosition and resetState are both true, so the new item starts from its
                // beginning.
                player.prepare(mediaSource, true, true);
                player.setPlayWhenReady(true);
                //选中视频，播放开始时上报selectContainer
                CommonUtils.trackExposure("page_vidchat_chat",((VideoProductHolder) this.playerView).itemView,
                        "video", String.valueOf(product.getItemId()),
                        CommonUtils.concatStrings("chat", "video"),
                        "chat", product.getRecoId(),
                        product.getItemId(), product.getItemType(),
                        product.getForumEntity().getId(), product.getRecoTm());

            } else {
                // Clearing the source stops onResume from preparing the previous item's media
                // again.
                mediaSource = null;
                Log.w(TAG, "onSelectContainer video play can not play because of null httpUrl");
            }
        } else {
            Log.w(TAG, "onSelectContainer illegal inner ref");
        }
    }

    /**
     * 正常播放失败上报
     */
    public final void reportPlayback(PlaybackState playbackState, String componentPvState) {
        // A one-pass block. An early return skips the startTime reset at the end, and a report
        // made normally falls through to it.
        do {
            if (playbackState.startTime == -1) {
                LogInternal.e(TAG, "video startTime -1.", null);
                return;
            }
            if (null == playbackState.product) {
                LogInternal.e(TAG, "video product model is null.", null);
                return;
            }
            String pageName = CommonUtils.concatStrings("chat", "video");
            CommonUtils.trackVideoPlay("page_vidchat_chat", pageName,
                    "chat", playbackState.product.getRecoId(),
                    playbackState.product.getItemId(), playbackState.product.getItemType(),
                    playbackState.product.getForumEntity().getId(), playbackState.product.getVideoDuration() * 1000,
                    System.currentTimeMillis() - playbackState.startTime, componentPvState, playbackState.errorCode,
                    playbackState.responseCode, playbackState.product.getRecoTm());
        } while (false);
        // Changes the state that was passed in, which may be a clone. For example, startTime 10000
        // reported at 12500 sends a duration of 2500 and sets startTime to 12500.
        playbackState.startTime = System.currentTimeMillis();
    }

    /**
     * 从播放状态器进入预加载状态，或者预加载状态预加载其他视频时（视频切换），进行上报
     */
    public final void reportPreload(PlaybackState preState, VideoProduct postProduct) {
        // Every early return skips the reset at the end, including the return for an item that
        // failed before playing. The fields are reset only after an end event has been sent.
        do {
            if (preState.startTime == -1) {
                LogInternal.e(TAG, "preVideo startTime -1.", null);
                return;
            }
            if (null == preState.product) {
                LogInternal.e(TAG, "preVideo product model is null.", null);
                return;
            }
            if (preState.state == PlayState.LOADING) {
                LogInternal.e(TAG, "preVideo state idle. preId:" + preState.product.getItemId() + " proId:" + postProduct.getItemId(), null);
                return;
            }
            // Attaching a holder for the same item again does not send a second end event.
            if (null != preState.product && preState.product.getItemId() == postProduct.getItemId()) {
                LogInternal.e(TAG, "preVideo repeated statistics.", null);
                return;
            }
            if (!preState.wasPlaying && PlayState.FAIL == preState.state) {
                return;
            }
            String pageName = CommonUtils.concatStrings("chat", "video");
            CommonUtils.trackVideoEnd("page_vidchat_chat", pageName,
                    "chat", preState.product.getRecoId(),
                    preState.product.getItemId(), preState.product.getItemType(),
                    preState.product.getForumEntity().getId(), preState.product.getVideoDuration() * 1000,
                    System.currentTimeMillis() - preState.startTime, true, 0, "8", preState.product.getRecoTm());
        } while (false);
        // Clears the live state, not preState. attachPlayerView then sets product and state for
        // the new item.
        this.playbackState.product = null;
        this.playbackState.state = PlayState.LOADING;
        this.playbackState.startTime = -1;
        this.playbackState.responseCode = "0";
        this.playbackState.errorCode = "0";
        this.playbackState.wasPlaying = false;
    }


    public void setProducts(List<VideoProduct> products) {
        // Only the first non-null list is kept, and later calls are ignored. Passing null leaves
        // the field open to be set by a later call.
        if (null == this.products) {
            this.products = products;
        }
    }
}
