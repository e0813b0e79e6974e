/*
 * A LinearLayout that shows a video file: it holds one display view, reads the file's metadata,
 * sizes the display view to fit, and builds a forward or reverse player that draws onto the view's
 * Surface. The surface callbacks record the Surface and the first reported size, then post a
 * DisplayTask to the UI handler; setDataSource also builds at once when a Surface already exists.
 * Either path ends in initPlayer, which replaces the player and configures it from the settings
 * stored in this view's fields. Every setter stores its value and also forwards it to any live
 * player, so settings survive rebuilds. Seeks run on a separate HandlerThread, and a shared
 * ReentrantLock guards the surface and player fields.
 */
package com.garbeto.media.facade.play;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.effect.MovingStick;
import com.garbeto.media.facade.effect.RepeatEffect;
import com.garbeto.media.facade.effect.SlowEffect;
import com.garbeto.media.shortvideo.effect.FilterTimeline;
import com.garbeto.media.shortvideo.player.ErrorListener;
import com.garbeto.media.shortvideo.player.MagicReversePlayer;
import com.garbeto.media.shortvideo.player.MagicNormalPlayer;
import com.garbeto.media.shortvideo.player.Player;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MagicPlayerView extends LinearLayout {
    /**
     * Values for playState. initPlayer passes through PREPARE to PLAYING, pause() sets PAUSE,
     * stop() and a non-looping reverse finish set STOP, and a seek leaves PAUSE.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARE = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_STOP = 5;
    public Context context;
    public String dataSource;
    public String bgMusicPath;
    public long bgMusicStart;
    public long bgMusicEnd;
    public Player player;
    public View displayView;
    public SizeChangeListener sizeChangeListener;
    /**
     * The default ROOM mode chooses crop or fit from the video's orientation in applyDisplayType;
     * any unknown value behaves the same way.
     */
    public int displayType = DISPLAY_TYPE_ROOM;
    public static final int DISPLAY_TYPE_FULL = 0;
    public static final int DISPLAY_TYPE_WRAP = 1;
    public static final int DISPLAY_TYPE_ROOM = 2;
    /**
     * The bounds used for layout. They are taken only from the first surface size reported while
     * they are still 0, and later size changes never update them.
     */
    public int maxWidth, maxHeight;
    /**
     * These hold the size after rotation, so a 90 or 270 degree video has width and height swapped
     * relative to its encoded frames.
     */
    public int videoWidth, videoHeight;
    public int rotation;

    public Surface surface;
    public DisplayTask displayTask;
    public int playState = STATE_IDLE;
    public long duration;
    public boolean reverse = false;
    public boolean looping = true;
    public PlayListener playListener;
    public ErrorListener errorListener;
    public FilterType filterType = FilterType.NONE;
    public MovingStick movingSticker;
    /**
     * Starts far from any real position so the first seek passes the 5-unit debounce in seek().
     * For example, seeking to 0 gives |0 - (-100)| = 100.
     */
    public long lastSeekPosition = -100;
    public float volume = 1.0f;
    public float musicVolume = 1.0f;
    public SlowEffect slowEffect;
    public RepeatEffect repeatEffect;
    public FilterTimeline filterEffectList = new FilterTimeline();
    /**
     * The filter timeline is passed to new players only after setFilterEffectList has been called,
     * because the field always holds a default FilterTimeline.
     */
    public boolean filterEffectListSet;
    public float speed = 1.0f;
    /**
     * The lock must be reentrant: DisplayTask and setDataSource paths call initPlayer, which takes
     * the lock again while it may already be held.
     */
    public Lock lock = new ReentrantLock();
    /**
     * Bound to the looper of the thread that constructs the view. DisplayTask runs there.
     */
    public Handler handler = new Handler();
    public HandlerThread seekThread;
    public Handler seekHandler;
    /**
     * Runs on the seek thread. It stops the player, seeks in units 1000 times finer than the
     * requested position (1500 becomes 1,500,000), and marks the view PAUSE. An
     * IllegalStateException from the player is swallowed, and playState is then left unchanged.
     */
    public Handler.Callback seekCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            lock.lock();
            try {
                long position = (long) msg.obj;
                if (player != null) {
                    player.stop();
                    player.seekTo(position * 1000);
                    playState = STATE_PAUSE;
                }
            } catch (IllegalStateException e) {
            } finally {
                lock.unlock();
            }
            return false;
        }
    };
    /**
     * Reverse playback is looped by building a fresh reverse player. Forward playback is handled
     * here only when looping is off, and with looping on this listener does nothing for forward
     * playback.
     */
    public MagicReversePlayer.CompletionListener playerStateListener = new MagicReversePlayer.CompletionListener() {
        @Override
        public void onComplete() {
            if (reverse) {
                handleCompletionRestart();
            } else {
                handleCompletionPause();
            }
        }

        private void handleCompletionRestart() {
            if (looping) {
                // The rebuild is posted to the view's UI thread, and the surface is checked again
                // when it runs because it may have been destroyed in the meantime.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (surface != null) {
                            initPlayer(reverse);
                        }
                    }
                });
            } else {
                // When a reverse run ends without looping, the player is released and the view
                // reports STOP. A forward run instead stops the player and reports PAUSE.
                player.release5();
                playState = STATE_STOP;
                if (playListener != null) {
                    playListener.onComplete();
                }
            }
        }

        private void handleCompletionPause() {
            if (!looping) {
                player.stop();
                playState = STATE_PAUSE;
                if (playListener != null) {
                    playListener.onComplete();
                }
            }
        }
    };
    /**
     * Only relays player progress to the PlayListener; the view keeps no progress of its own.
     */
    public Player.ProgressListener progressListener = new Player.ProgressListener() {
        @Override
        public void onProgress(double progress) {
            if (playListener != null) {
                playListener.onProgress(progress);
            }
        }
    };
    public TextureView.SurfaceTextureListener surfaceTextureListener =
            new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.i("MagicPlayerView", "onSurfaceTextureAvailable surfaceTexture:" + surface + ", width:"
                    + width + ", height:" + height);
            configureSurface(surface, width, height, true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.i("MagicPlayerView", "onSurfaceTextureSizeChanged surfaceTexture:" + surface + ", width:"
                    + width + ", height:" + height);
            configureSurface(surface, width, height, false);
        }

        // Stops and drops the player before clearing the Surface, so no player is left drawing to
        // a dead Surface. Returning true tells TextureView to release the SurfaceTexture.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.i("MagicPlayerView", "onSurfaceTextureDestroyed surfaceTexture:" + surface);
            lock.lock();
            try {
                stop();
                MagicPlayerView.this.surface = null;
            } finally {
                lock.unlock();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
    /**
     * Used only when a SurfaceView is the display view. The SurfaceTexture listener above covers
     * the TextureView case.
     */
    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("MagicPlayerView", "surfaceCreated holder:" + holder);
            lock.lock();
            try {
                surface = holder.getSurface();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("MagicPlayerView", "surfaceChanged holder:" + holder + ", width:" + width + ", height:" + height);
            // Cancels a DisplayTask that has not run yet, so a burst of surfaceChanged calls
            // builds the player once.
            if (displayTask != null) {
                handler.removeCallbacks(displayTask);
            }
            lock.lock();
            if (surface == null) {
                surface = holder.getSurface();
            }
            // As in configureSurface, only the first reported size becomes the layout bound.
            if (maxWidth == 0) {
                maxWidth = width;
            }
            if (maxHeight == 0) {
                maxHeight = height;
            }
            lock.unlock();

            // The build is posted here rather than in surfaceCreated, so the max size is already
            // known when applyDisplayType runs.
            displayTask = new DisplayTask();
            handler.post(displayTask);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("MagicPlayerView", "surfaceDestroyed holder:" + holder);
            lock.lock();
            try {
                stop();
                surface = null;
            } finally {
                lock.unlock();
            }
        }
    };

    /**
     * Builds the player only when both a data source and a Surface exist. Otherwise setDataSource
     * builds it later, once a Surface is present.
     */
    private class DisplayTask implements Runnable {
        @Override
        public void run() {
            lock.lock();
            try {
                if (dataSource != null && surface != null) {
                    initPlayer(reverse);
                }
            } finally {
                lock.unlock();
            }
            // Clearing the field after the run lets the surface callbacks tell whether a build is
            // still pending.
            displayTask = null;
        }
    }

    public MagicPlayerView(Context context) {
        this(context, null);
    }

    public MagicPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The display view fills the layout until applyDisplayType sets its real size and margins.
     */
    private void initView() {
        if (MediaUtil.isVerLessThan(18)) {
            displayView = new SurfaceView(context);
        } else {
            displayView = new TextureView(context);
        }
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        displayView.setLayoutParams(layoutParams);
        if (MediaUtil.isVerLessThan(18)) {
            ((SurfaceView) displayView).getHolder().addCallback(surfaceCallback);
        } else {
            ((TextureView) displayView).setSurfaceTextureListener(surfaceTextureListener);
        }
        addView(displayView);
        // The view starts one seek thread when it is built, and release() quits it.
        seekThread = new HandlerThread("MagicSeekThread");
        seekThread.start();
        seekHandler = new Handler(seekThread.getLooper(), seekCallback);
    }

    /**
     * newTexture is true only for a newly available texture. In that case a fresh Surface is
     * wrapped and a player build is scheduled. A size change keeps the existing Surface and
     * schedules nothing. Any pending DisplayTask is removed first, so a burst of callbacks builds
     * the player once.
     */
    private void configureSurface(SurfaceTexture surface, int width, int height, boolean newTexture) {
        if (displayTask != null) {
            handler.removeCallbacks(displayTask);
        }

        lock.lock();
        // A size change keeps the existing Surface; only a new texture, or a missing Surface,
        // wraps a new one.
        if (this.surface == null || newTexture) {
            this.surface = new Surface(surface);
        }
        if (maxWidth == 0) {
            maxWidth = width;
        }
        if (maxHeight == 0) {
            maxHeight = height;
        }
        lock.unlock();
        if (newTexture) {
            displayTask = new DisplayTask();
            handler.post(displayTask);
        }
    }

    /**
     * Layout is applied first because its result, displayWidth and displayHeight, is passed to
     * player.setSize. Slow, repeat and filter-timeline effects are set after prepare(), while
     * every other setting is set before it. Runs under the lock, so it cannot interleave with
     * surface teardown or a seek.
     */
    private void initPlayer(boolean reverse) {
        lock.lock();
        try {
            Log.i("MagicPlayerView", "initPlayer with reverse:" + reverse);
            applyDisplayType();
            // The old player is paused and its reference replaced; it is not released here.
            if (player != null) {
                player.pause();
            }

            // The argument, not the reverse field, picks the player class, so effect setters can
            // build a forward player before they clear the field.
            if (!reverse) {
                player = new MagicNormalPlayer();
            } else {
                player = new MagicReversePlayer();
            }

            player.setPath(dataSource);
            player.setSurface(surface);
            player.setSize(displayWidth, displayHeight);
            player.setFilter(context, filterType);
            player.setVolume(volume);
            player.setMusicVolume(musicVolume);
            player.setErrorListener(errorListener);
            player.setCompletionListener(playerStateListener);
            player.setProgressListener(progressListener);
            player.addEffect(movingSticker);
            player.setSpeed(speed);
            // Background music is applied only once a path has been given through setBgMusic.
            if (bgMusicPath != null) {
                player.setBgMusic(bgMusicPath, bgMusicStart, bgMusicEnd);
            }
            player.prepare();
            Log.i("MagicPlayerView", "player has prepared!");
            if(slowEffect != null){
                player.setSlowEffect(slowEffect);
            }
            if(repeatEffect != null){
                player.setRepeatEffect(repeatEffect);
            }
            if(filterEffectListSet){
                player.setFilterEffectList(filterEffectList);
            }
            // The state passes through PREPARE before start() so the state reflects the step
            // reached if start throws.
            playState = STATE_PREPARE;
            player.start();
            Log.i("MagicPlayerView", "player is playing!");
            playState = STATE_PLAYING;
            if (playListener != null) {
                playListener.onStart();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * ROOM and every unrecognised value fall through to the orientation-based choice.
     */
    private void applyDisplayType() {
        switch (displayType) {
            case DISPLAY_TYPE_FULL:
                layoutCenterCrop();
                break;
            case DISPLAY_TYPE_WRAP:
                layoutFitInside();
                break;
            default:
                layoutByVideoOrientation();
                break;
        }
    }

    /**
     * Scales the video by the larger ratio and centres it with negative margins, so the overflow
     * is cut off. Example: bounds 1080x1920 and video 1280x720 give ratios 0.84375 and 2.667. The
     * else branch then sets width 3413, height 1920 and left margin -(3413-1080)/2 = -1166.
     */
    private void layoutCenterCrop() {
        int newWidth = 0;
        int newHeight = 0;
        LayoutParams layoutParams = (LayoutParams) displayView.getLayoutParams();
        float widthRatio = maxWidth / (float) videoWidth;
        float heightRatio = maxHeight / (float) videoHeight;

        if (widthRatio == heightRatio) {
            newWidth = maxWidth;
            newHeight = maxHeight;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
        } else if (widthRatio > heightRatio) {
            newHeight = (int) (videoHeight * widthRatio);
            newWidth = maxWidth;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = -(newHeight - maxHeight) / 2;
        } else {
            newWidth = (int) (videoWidth * heightRatio);
            newHeight = maxHeight;
            layoutParams.leftMargin = -(newWidth - maxWidth) / 2;
            layoutParams.topMargin = 0;
        }
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        displayWidth = layoutParams.width;
        displayHeight = layoutParams.height;
        displayView.setLayoutParams(layoutParams);
    }

    /**
     * Scales the video by the smaller ratio and centres it with positive margins, which leaves
     * bars. Example: bounds 1080x1920 and video 1280x720 take the else branch. Height is
     * 720*0.84375 = 607, width is 1080, and top margin is (1920-607)/2 = 656.
     */
    private void layoutFitInside() {
        int newWidth = 0;
        int newHeight = 0;
        LayoutParams layoutParams = (LayoutParams) displayView.getLayoutParams();
        float widthRatio = maxWidth / (float) videoWidth;
        float heightRatio = maxHeight / (float) videoHeight;

        if (widthRatio == heightRatio) {
            newWidth = maxWidth;
            newHeight = maxHeight;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
        } else if (widthRatio > heightRatio) {
            newWidth = (int) (videoWidth * heightRatio);
            newHeight = maxHeight;
            layoutParams.leftMargin = (maxWidth - newWidth) / 2;
            layoutParams.topMargin = 0;
        } else {
            newHeight = (int) (videoHeight * widthRatio);
            newWidth = maxWidth;
            layoutParams.topMargin = (maxHeight - newHeight) / 2;
            layoutParams.leftMargin = 0;
        }
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        displayWidth = layoutParams.width;
        displayHeight = layoutParams.height;
        displayView.setLayoutParams(layoutParams);
    }

    /**
     * A portrait video (taller than wide, after rotation) is cropped to fill; a landscape or
     * square video is fitted inside.
     */
    private void layoutByVideoOrientation() {
        if (videoHeight > videoWidth) {
            layoutCenterCrop();
        } else {
            layoutFitInside();
        }
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * The size chosen by the last layout pass, which is also the size handed to the player.
     */
    public int displayWidth;
    public int displayHeight;

    /**
     * Reports the view's own size on every layout pass, which may differ from the video size
     * reported by onSizeChanged.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LFLog.w("MagicPlayerView", "onLayout " + l + "," + t + "," + r + "," + b);
        if (sizeChangeListener != null) {
            sizeChangeListener.onLayoutChanged(r - l, b - t);
        }
    }

    /**
     * An empty path or a missing file leaves width, height, duration and rotation at 0. The
     * retriever is released in finally even if reading fails.
     */
    public void setDataSource(String dataSource) throws IOException {
        this.dataSource = dataSource;
        int videoWidth = 0;
        int videoHeight = 0;
        int bitrate = 0;
        long duration = 0;
        int rotation = 0;
        if (!TextUtils.isEmpty(this.dataSource)) {
            File dataSourceFile = new File(this.dataSource);
            if (dataSourceFile.exists()) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                mediaMetadataRetriever.setDataSource(dataSourceFile.getAbsolutePath());
                String value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (!TextUtils.isEmpty(value)) {
                    videoWidth = Integer.valueOf(value);
                }
                value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                if (!TextUtils.isEmpty(value)) {
                    videoHeight = Integer.valueOf(value);
                }

                value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(value)) {
                    duration = Long.valueOf(value);
                }
                value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                if (!TextUtils.isEmpty(value)) {
                    bitrate = Integer.valueOf(value);
                }
                value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (!TextUtils.isEmpty(value)) {
                    rotation = Integer.valueOf(value);
                }
                } finally {
                    mediaMetadataRetriever.release();
                }
            }
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.duration = duration;
        this.rotation = rotation;
        // Swaps the dimensions for quarter-turn rotation. For example, 1920x1080 with rotation 90
        // becomes 1080x1920, which the ROOM mode then crops as portrait.
        if (this.rotation == 90 || this.rotation == 270){
            this.videoWidth = videoHeight;
            this.videoHeight = videoWidth;
        }
        // Builds the player on the calling thread when a Surface already exists; otherwise the
        // next DisplayTask builds it.
        if (surface != null) {
            initPlayer(reverse);
        }
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(this.videoWidth, this.videoHeight);
        }
    }

    /**
     * Stored so later rebuilds apply the music; a live player also gets it at once.
     */
    public void setBgMusic(String bgMusicPath, long bgMusicStart, long bgMusicEnd) {
        this.bgMusicPath = bgMusicPath;
        this.bgMusicStart = bgMusicStart;
        this.bgMusicEnd = bgMusicEnd;
        if (player != null) {
            player.setBgMusic(bgMusicPath, bgMusicStart, bgMusicEnd);
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Slow and repeat effects are never both kept: this clears repeatEffect. Leaving reverse mode
     * needs a forward player, so one is built first when a Surface and data source exist.
     */
    public void setSlowEffect(SlowEffect slowEffect) {
        if(reverse){
            if(surface != null && dataSource != null) {
                initPlayer(false);
            }
            reverse = false;
        }
        repeatEffect = null;
        this.slowEffect = slowEffect;
        if(player != null){
            player.setSlowEffect(slowEffect);
        }
    }

    /**
     * Mirror of setSlowEffect: it clears slowEffect, leaves reverse mode, and forwards the repeat
     * effect to the live player.
     */
    public void setRepeatEffect(RepeatEffect repeatEffect) {
        if(reverse){
            if(surface != null && dataSource != null) {
                initPlayer(false);
            }
            reverse = false;
        }
        this.repeatEffect = repeatEffect;
        slowEffect = null;
        if(player != null){
            player.setRepeatEffect(repeatEffect);
        }
    }

    /**
     * Clears both stored effects and leaves reverse mode, then calls resume() on the live player.
     * The live player is not sent null effects.
     */
    public void setNoneEffect() {
        if (reverse) {
            if (surface != null && dataSource != null) {
                initPlayer(false);
            }
            reverse = false;
        }
        repeatEffect = null;
        slowEffect = null;
        if (player != null) {
            player.resume();
        }
    }

    /**
     * The reverse flag is set even with no Surface, so the next DisplayTask or setDataSource build
     * creates a reverse player.
     */
    public void setReverseEffect() {
        repeatEffect = null;
        slowEffect = null;
        if(surface != null && dataSource != null) {
            initPlayer(true);
        }
        reverse = true;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Rebuilds the player from the stored settings, which starts playback from the beginning.
     */
    public void restart() {
        if (surface != null) {
            initPlayer(reverse);
        }
    }

    /**
     * Only PREPARE or STOP with a live player can start. After pause() the state is PAUSE, so
     * resume() is the way back.
     */
    public void start() {
        if ((playState == STATE_PREPARE || playState == STATE_STOP) && player != null) {
            player.start();
            playState = STATE_PLAYING;
        }
    }

    /**
     * Calls the player's stop() but keeps the player, so the view can continue from it.
     */
    public void pause() {
        if (player != null) {
            player.stop();
        }
        playState = STATE_PAUSE;
    }

    /**
     * Rebuilds the player with the current mode instead of continuing the old one, then starts it
     * and marks it PLAYING.
     */
    public void resume() {
        initPlayer(reverse);
        player.start();
        playState = STATE_PLAYING;
    }

    /**
     * Calls the player's pause() and drops the reference. Afterwards setters only store values,
     * and start() does nothing until a rebuild.
     */
    public void stop() {
        if (player != null) {
            player.pause();
            player = null;
        }
        playState = STATE_STOP;
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return playState == STATE_PAUSE;
    }

    public boolean isStop() {
        return playState == STATE_STOP;
    }

    /**
     * Quits the seek thread; the player is paused but its reference is kept.
     */
    public void release() {
        if (player != null) {
            player.pause();
        }
        seekThread.quit();
    }

    /**
     * Forwards the filter only when it differs from the current one.
     */
    public void setFilterType(FilterType filterType) {
        if (this.filterType != filterType) {
            this.filterType = filterType;
            if (player != null) {
                player.setFilter(context, this.filterType);
            }
        }
    }

    public void setMovingSticker(MovingStick movingSticker) {
        this.movingSticker = movingSticker;
        if (player != null) {
            player.addEffect(movingSticker);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
        if (player != null) {
            player.setMusicVolume(musicVolume);
        }
    }

    public void setOnPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setOnErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        if (player != null) {
            player.setErrorListener(this.errorListener);
        }
    }

    /**
     * Drops a seek within 4 units of the last accepted one: after 1000, a seek to 1003 is ignored
     * and 1005 is sent. Pending seek messages are removed first, so only the newest request runs.
     */
    public void seek(long position) {
        if (Math.abs(position - lastSeekPosition) < 5) {
            return;
        }
        seekHandler.removeCallbacksAndMessages(null);
        Message message = seekHandler.obtainMessage();
        message.obj = position;
        seekHandler.sendMessage(message);
        lastSeekPosition = position;
    }

    /**
     * Returns 0 while no player exists, for example after stop().
     */
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Sets the flag so that every later rebuild also receives this timeline.
     */
    public synchronized void setFilterEffectList(FilterTimeline filterEffectList) {
        this.filterEffectList = filterEffectList;
        filterEffectListSet = true;
        if(player != null) {
            player.setFilterEffectList(filterEffectList);
        }
    }
    /**
     * Replays the known video size at once, but only after setDataSource has found a non-zero
     * width.
     */
    public void setSizeChangedListener(SizeChangeListener sizeChangeListener){
        this.sizeChangeListener = sizeChangeListener;
        if(this.sizeChangeListener != null && videoWidth != 0) {
            this.sizeChangeListener.onSizeChanged(videoWidth, videoHeight);
        }
    }
    public int getMaxWidth(){
        return maxWidth;
    }
    public int getMaxHeight(){
        return maxHeight;
    }
    public int getDisplayWidth(){
        return displayWidth;
    }
    public int getDisplayHeight(){
        return displayHeight;
    }
    /**
     * These getters read from the live player, so they return null when there is no player, even
     * if the view has stored an effect.
     */
    public FilterTimeline getFilterEffectList(){
        return player != null ? player.getFilterEffectList() : null;
    }
    public SlowEffect getSlowEffect(){
        return player != null ? player.getSlowEffect() : null;
    }
    public RepeatEffect getRepeatEffect(){
        return player != null ? player.getRepeatEffect() : null;
    }
    /**
     * Reverse mode counts by its flag alone; slow and repeat count only when the live player
     * reports them.
     */
    public boolean hasEffect(){
        if(reverse){
            return true;
        }
        if(getSlowEffect() != null){
            return true;
        }
        if(getRepeatEffect() != null){
            return true;
        }
        return false;
    }

    /**
     * set speed of pitch.
     * (1.0 by default is NORMAL)
     * @param speed as the request speed.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (player != null) {
            player.setSpeed(this.speed);
        }
    }

    /**
     * onStart fires after each player build, onProgress relays player progress, and onComplete
     * fires when playback ends without looping.
     */
    public interface PlayListener {
        void onStart();

        void onProgress(double progress);

        void onComplete();
    }

    /**
     * onSizeChanged receives the rotation-adjusted video size, and onLayoutChanged receives this
     * view's laid-out width and height.
     */
    public interface SizeChangeListener {
        void onSizeChanged(int width, int height);
        void onLayoutChanged(int w, int h);
    }

}
