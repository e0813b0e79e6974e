/*
 * Wraps one SimpleExoPlayer, built in the constructor with repeat-all and play-when-ready set, and
 * turns a Uri into a progressive media source read over HTTP or from a file, which prepare loads.
 * Two inner listeners forward player errors, state changes and the first rendered frame to an
 * optional PlayerListener, and the first frame also sets playingState to true. As a
 * LifecycleObserver it stops on pause, re-prepares the stored source on resume, and on destroy
 * releases the player and clears the source. After destroy the player-dependent methods do nothing
 * and the Unit-returning ones return null. The expected order is setUri, then prepare, with the
 * manager registered on a Lifecycle so it receives pause, resume and destroy.
 */
package com.uc.vidchat.common.av;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.garbeto.media.R;

import kotlin.Unit;
import kotlin.text.StringsKt;

public final class PlayerManager implements LifecycleObserver {
    public DefaultHttpDataSourceFactory dataSourceFactory;
    /**
     * Starts false; PlayerVideoListener sets it to true when a frame is first rendered.
     */
    public final MutableLiveData<Boolean> playingState;
    public PlayerListener listener;
    /**
     * Null until setUri is called and again after destroy; resume re-prepares only while it is
     * set.
     */
    public MediaSource mediaSource;
    /**
     * Null after the owner is destroyed, which makes prepare, pause, resume and setPlayWhenReady
     * do nothing.
     */
    public SimpleExoPlayer player;

    public PlayerManager(Context context) {
        // The HTTP factory's user agent is the app_name string, and setUri reuses this one factory
        // for every remote source.
        this.dataSourceFactory = new DefaultHttpDataSourceFactory(context.getString(R.string.app_name));
        this.playingState = new MutableLiveData<>(false);
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(context).build();
        Player.EventListener listener = new PlayerManager.PlayerEventListener();
        exoPlayer.addListener(listener);
        VideoListener videoListener = new PlayerManager.PlayerVideoListener();
        exoPlayer.addVideoListener(videoListener);
        // A single source loops indefinitely.
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        exoPlayer.setPlayWhenReady(true);
        this.player = exoPlayer;
    }

    /**
     * Prepares the source stored by setUri with position and state reset, so playback starts from
     * the beginning; call setUri first. Returns null instead of Unit once the player has been
     * released.
     */
    public final Unit prepare() {
        SimpleExoPlayer currentPlayer = this.player;
        Unit result;
        if (currentPlayer != null) {
            currentPlayer.prepare(this.mediaSource, true, true);
            result = Unit.INSTANCE;
        } else {
            result = null;
        }

        return result;
    }

    public final void setUri(Uri uri) {
        MediaSource source;
        // Remote streams go through the HTTP data source, anything else is read as a local file
        if (StringsKt.equals(uri.getScheme(), "http", true) || StringsKt.equals(uri.getScheme(), "https", true)) {
            DefaultHttpDataSourceFactory httpFactory = this.dataSourceFactory;
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
            source = new ProgressiveMediaSource.Factory(httpFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(uri));
        } else {
            FileDataSourceFactory fileFactory = new FileDataSourceFactory();
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
            source = new ProgressiveMediaSource.Factory(fileFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(uri));
        }
        this.mediaSource = source;
    }


    public final void setListener(PlayerManager.PlayerListener listener) {
        this.listener = listener;
    }

    public final MutableLiveData<Boolean> getPlayingState() {
        return this.playingState;
    }

    public final PlayerManager.PlayerListener getListener() {
        return this.listener;
    }

    public final SimpleExoPlayer getPlayer() {
        return this.player;
    }

    /**
     * Releases the player and drops both references; the manager cannot be reused after this,
     * since nothing here builds a new player.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onLifecycleOwnerDestroy() {
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.release();
        }

        this.player = null;
        this.mediaSource = null;
    }

    /**
     * This stops the player, keeping its position, through the same call setPlayWhenReady uses.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onLifecycleOwnerPause() {
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.stop(false);
        }

    }

    /**
     * Re-prepares without resetting position or state, so playback continues where it paused. It
     * leaves play-when-ready as it was, and it does nothing before setUri or after destroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onLifecycleOwnerResume() {
        MediaSource source = this.mediaSource;
        if (source != null) {
            SimpleExoPlayer currentPlayer = this.player;
            if (currentPlayer != null) {
                currentPlayer.prepare(source, false, false);
            }
        }

    }

    /**
     * Returns null once the player has been released, Unit otherwise.
     */
    public final Unit setPlayWhenReady(boolean playWhenReady) {
        SimpleExoPlayer currentPlayer = this.player;
        Unit result;
        if (currentPlayer != null) {
            currentPlayer.stop(playWhenReady);
            result = Unit.INSTANCE;
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Receives events forwarded from the player. Setting it is optional, and it can be replaced at
     * any time, because each callback reads the current listener when the event arrives.
     */
    public interface PlayerListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onPlaybackError(ExoPlaybackException error);

        void onRenderedFirstFrame();
    }

    private final class PlayerVideoListener implements VideoListener {
        public PlayerVideoListener() {
        }

        @Override
        public void onRenderedFirstFrame() {
            // The listener is notified before playingState changes, so LiveData observers see true
            // only after onRenderedFirstFrame has run.
            PlayerManager.PlayerListener playerListener = PlayerManager.this.getListener();
            if (playerListener != null) {
                playerListener.onRenderedFirstFrame();
            }

            PlayerManager.this.getPlayingState().setValue(true);
        }
    }

    private final class PlayerEventListener implements Player.EventListener {
        public PlayerEventListener() {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            PlayerManager.PlayerListener playerListener = PlayerManager.this.getListener();
            if (playerListener != null) {
                playerListener.onPlaybackError(error);
            }

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            PlayerManager.PlayerListener playerListener = PlayerManager.this.getListener();
            if (playerListener != null) {
                playerListener.onStateChanged(playWhenReady, playbackState);
            }

        }
    }
}
