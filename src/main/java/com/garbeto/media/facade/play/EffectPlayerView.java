/*
 * A LinearLayout that shows video through a display view and runs a NormalPlayer built against
 * whatever surface that view currently provides. Surface callbacks record the surface and size
 * under surfaceLock, then post an UpdateSurfaceRunnable to the main handler, which builds and
 * prepares the player with initPlayer, seeks back to any saved position and notifies the seek
 * listener. start, pause and seekTo only post messages 1, 2 and 3 to the seek thread, whose
 * callback runs them under surfaceLock and moves playState between the numeric states. When the
 * surface goes away, onViewDisappear saves the position and releases the player so the next
 * surface can resume there. setDataSource reads size, duration and rotation from the file's
 * metadata and builds the player at once if a surface is already there.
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
import android.widget.LinearLayout;

import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.effect.MovingStick;
import com.garbeto.media.facade.effect.RepeatEffect;
import com.garbeto.media.facade.effect.SlowEffect;
import com.garbeto.media.shortvideo.effect.FilterTimeline;
import com.garbeto.media.shortvideo.player.PlayerCallbacks;
import com.garbeto.media.shortvideo.player.NormalPlayer;
import com.garbeto.media.utils.LFLog;
import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hosts a TextureView (or a SurfaceView below API 18) and rebuilds a NormalPlayer whenever a
 * new surface arrives. Player calls that can wait run on the "MagicSeekThread" handler. The
 * surface and player swaps are guarded by surfaceLock.
 */
public class EffectPlayerView extends LinearLayout {

    public Context context;
    public View displayView;

    /**
     * Replaced on each initPlayer and set to null by stop; every caller checks it for null before
     * use.
     */
    public NormalPlayer magicPlayer;

    public MovingStick movingSticker;

    /**
     * Set by the surface callbacks under surfaceLock and cleared in onViewDisappear;
     * UpdateSurfaceRunnable and setDataSource build a player only while it is non-null.
     */
    public Surface surface;//便于resume时直接初始化mediaplayer
    public FilterType filterType = FilterType.NONE;
    public String dataSourcePath;
    public int displayType = 2;
    // 1 init, 2 prepare, 3 playing, 4 pause, 5 stop, 6 finish
    public int playState = 1;
    public int displayWidth;//给filter用的
    public int displayHeight;//同上
    /**
     * Cache refreshed by getCurrentPosition and clamped there to duration.
     */
    public long currentPts    = 0;
    /**
     * Milliseconds parsed from METADATA_KEY_DURATION in setDataSource; stays 0 when the path is
     * empty, the file is missing or the key is absent.
     */
    public long duration      = 0;
    /**
     * Written in onViewDisappear; UpdateSurfaceRunnable seeks to it after a rebuild only when it
     * is above 0.
     */
    public long pendingPts = 0;//surfaceview 切换后台时要保存mediaPlayer 的状态 要不然回来后视频是黑的

    public long previewPosition;

    public boolean cropEnabled;
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;

    public boolean reverse = false;
    /**
     * Oriented size: setDataSource swaps width and height when rotation is 90 or 270.
     */
    public int videoWidth;
    public int videoHeight;
    public int rotation;
    /**
     * First surface width seen; it is only written while still 0, so later size changes never
     * alter it.
     */
    public int maxWidth;
    public int maxHeight;

    public long                         lastSeekPosition         = -100000;
    public float                        volume                   = 1.0F;
    public OnSizeChangedListener        sizeChangedListener;
    public PlayerCallbacks.DoneListener onPreparedListener;

    /**
     * The rebuild waiting on mainHandler; each surface callback removes the previous one before
     * posting, so several quick callbacks lead to a single rebuild.
     */
    public UpdateSurfaceRunnable       updateRunnable;
    public PlayerCallbacks.ErrorListener onErrorListener;
    public PlayerCallbacks.ReadyListener onCompletionListener;
    public PlayerCallbacks.PlayListener  onInfoListener;
    public PlayerCallbacks.FinishListener onSeekListener;

    public long lastTimestamp = -1;
    /**
     * Remembers a start that arrived before the player reached a startable state.
     */
    public boolean        startPending   = false;
    /**
     * Reentrant, because initPlayer locks it again while UpdateSurfaceRunnable already holds it.
     */
    public Lock surfaceLock           = new ReentrantLock();
    public HandlerThread seekThread;
    public Handler       seekHandler;
    /**
     * Created without a looper argument, so it uses the looper of the thread constructing the
     * view; UpdateSurfaceRunnable runs there.
     */
    public Handler           mainHandler        = new Handler();
    /**
     * Runs on the seek thread for every message sent through seekHandler.
     */
    public Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Holding the lock keeps a surface change from releasing or replacing the player in
            // the middle of a start, pause or seek.
            surfaceLock.lock();
            try {
                LFLog.d("DebugEffectEditor", "EffectPlayerView mHandlerCallback get message  "+ msg.what);
                // 1 start, 2 pause, 3 seek
                if(msg.what == 1) {
                    startAsync();
                } else if (msg.what == 2) {
                    pauseAsync();
                } else if (msg.what == 3) {
                    // seekTo stores the position as a boxed Long, which this cast unboxes.
                    long tsMs = (long) msg.obj;
                    seekToAsync(tsMs);
                }
            } catch (IllegalStateException e) {
                // A player in the wrong state for the call throws here; the message is dropped and
                // playState is left unchanged.
                return false;
            } finally {
                surfaceLock.unlock();
            }
            return false;
        }
    };

    private void seekToAsync(long tsMs) {
        LFLog.d("DebugEffectEditor", "seekToAsync");
        if (magicPlayer != null) {
            magicPlayer.seekTo(tsMs);
            // Sets pause (4) after any seek, which startAsync accepts; for example a finished clip
            // (6) that is seeked can be started again.
            playState = 4;
        }
    }

    /**
     * Start is only allowed from prepare, pause or finish. In any other state the request is kept
     * in startPending, and initPlayer replays it once the player is prepared.
     */
    private void startAsync() {
        LFLog.d("DebugEffectEditor", "startAsync() state is "+ playState);
        // For example, a start sent in init (1) or stop (5) only sets startPending and returns.
        if (playState != 4 &&
                playState != 2 &&
                playState != 6) {
            startPending = true;
            return;
        }
        if (magicPlayer != null) {
            magicPlayer.start();

            LFLog.d("DebugEffectEditor","startAsync() mState = STATE_PLAYING");
            playState = 3;
        }
    };


    /**
     * Needs dataSourcePath and surface to be set; it releases any old player, builds and wires a
     * new one from the stored fields, prepares it, starts decoding and sets prepare (2).
     */
    private void initPlayer(boolean reverse) {
        this.surfaceLock.lock();
        try {
            Log.i("DebugEffectEditor", "initPlayer with reverse:" + reverse);
            if (magicPlayer != null) {
                Log.i("DebugEffectEditor", "initPlayer mMagicPlayer != null stop this first :" + magicPlayer);
                // Releasing first keeps two players from decoding to the same surface.
                magicPlayer.release();
            }
            if (!reverse) {
                //正常模式
                magicPlayer = new NormalPlayer();

                LFLog.d("DebugEffectEditor",
                        "initPlayer " + " " + " mMagicPlayer is " + magicPlayer);
            } else {
                //逆向模式
                magicPlayer = new NormalPlayer();
                // Reverse playback uses the software decoder on the otherwise identical player.
                magicPlayer.setUseSoftwareDecoder(true);
            }
            // A previewPosition of 0 means no preview position is set. stop resets it to 0.
            if (this.previewPosition != 0) {
                //设置提前加载模式
                magicPlayer.setPreviewPosition(previewPosition);
            }
            magicPlayer.setDataSource(dataSourcePath);

            magicPlayer.setSurface(this.surface);
            // Uses the size from the last surface callback.
            magicPlayer.setRenderSize(displayWidth, displayHeight);

            LFLog.d("DebugEffectEditor", "initPlayer set mDisplayWidth :" + displayWidth + " mDisplayHeight: " +
                    displayHeight);
            magicPlayer.setVolume(volume);
            magicPlayer.setErrorListener(this.onErrorListener);
            // The ReadyListener stored by setOnCompletionListener is passed as the finish listener
            // and onInfoListener as the seek listener; the field names do not match the setters.
            magicPlayer.setFinishListener(this.onCompletionListener);
            magicPlayer.setPreparedListener(this.onPreparedListener);
            magicPlayer.setSeekListener(this.onInfoListener);
            // onNotifyViewListener sets finish (6) only for reports from the player that is
            // current at that moment.
            magicPlayer.setStopListener(onNotifyViewListener);
            magicPlayer.setEffect(movingSticker);
            if (cropEnabled) {
                magicPlayer.setCropRect(cropX, cropY, cropWidth, cropHeight);
            }

            magicPlayer.prepare();
            LFLog.d("DebugEffectEditor", "player has prepared!");
            magicPlayer.startDecode();
            LFLog.d("DebugEffectEditor", "initPlayer() mState = STATE_PREPARE");
            // Reaching prepare here is what lets a replayed start pass the state check in
            // startAsync.
            playState = 2;

        } finally {
            this.surfaceLock.unlock();
        }

        // This runs after the lock is released; the start itself is queued on the seek thread.
        if (startPending) {
            startPending = false;
            // The start is reposted instead of run here, so it passes the state check on the seek
            // thread after messages already queued.
            seekHandler.sendEmptyMessage(1);
        }
    }

    private void pauseAsync() {
        LFLog.d("DebugEffectEditor", "pauseAsync mState is "+playState);
        // Only a playing player is paused; a pause in any other state is dropped, unlike start,
        // which is kept as pending.
        if (playState != 3) return;
        if (magicPlayer != null) {
            magicPlayer.pause();
            LFLog.d("DebugEffectEditor", "pauseAsync() mState = STATE_PAUSE");
            playState = 4;
        }
    }

    /**
     * Synchronized on the view, not on surfaceLock. Sets stop (5) even with no player, and
     * clearing previewPosition makes the next initPlayer skip setPreviewPosition.
     */
    public synchronized void stop() {
        if (magicPlayer != null) {
            magicPlayer.stop();
            magicPlayer.release();
            magicPlayer = null;
        }
        LFLog.d("DebugEffectEditor", "stop() mState = STATE_STOP");
        playState = 5;

        previewPosition = 0;
    }

    public EffectPlayerView(Context context) {
        this(context, null);
    }

    public EffectPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Below API 18 a SurfaceView is used and placed on top in Z order; otherwise a TextureView
     * fills the layout.
     */
    private void initView() {
        //初始化显示视图
        if (MediaUtil.isVerLessThan(18)) {
            displayView = new SurfaceView(context);
            ((SurfaceView) displayView).setZOrderOnTop(true);
        } else {
            displayView = new TextureView(context);
        }
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        displayView.setLayoutParams(layoutParams);
        // The same version check picks the listener, so each cast matches the view created above.
        if (MediaUtil.isVerLessThan(18)) {
            ((SurfaceView) displayView).getHolder().addCallback(surfaceCallback);
        } else {
            ((TextureView) displayView).setSurfaceTextureListener(surfaceTextureListener);
        }
        addView(displayView);
        // The seek thread is quit when the view is detached and recreated when it is attached again.
        startSeekThread();

        LFLog.d("DebugEffectEditor", "initView finish ");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow sets seekThread to null, so a reattached view gets a new thread and
        // seekHandler is rebound to it.
        if (seekThread == null) {
            startSeekThread();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Quitting the looper drops any start, pause or seek still queued.
        seekThread.quit();
        seekThread = null;
        super.onDetachedFromWindow();
    }

    private void startSeekThread() {
        seekThread = new HandlerThread("MagicSeekThread");
        seekThread.start();
        // Every later message goes through messageCallback on this new looper.
        seekHandler = new Handler(seekThread.getLooper(), messageCallback);
    }

    public TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i("DebugEffectEditor", "TextureView onSurfaceTextureAvailable surfaceTexture:" + surfaceTexture
                    + ", width:" + width + ", height:" + height);

            // true forces a new Surface and posts a player rebuild.
            updateSurfaceTexture(surfaceTexture, width, height, true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i("DebugEffectEditor", "TextureView onSurfaceTextureSizeChanged surfaceTexture:" + surfaceTexture
                    + ", width:" + width + ", height:" + height);
            // false keeps the current surface and player and only updates the sizes.
            updateSurfaceTexture(surfaceTexture, width, height, false);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.i("DebugEffectEditor", "TextureView onSurfaceTextureDestroyed surfaceTexture:" + surfaceTexture);

            onViewDisappear();

            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Log.i("DebugEffectEditor", "SurfaceView surfaceCreated holder:" + surfaceHolder);
            surfaceLock.lock();
            try{
                // Only records the surface; the rebuild is posted from surfaceChanged.
                surface = surfaceHolder.getSurface();
            }finally {
                surfaceLock.unlock();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            //在surface创建和类型变化时调用
            Log.i("DebugEffectEditor",
                    "SurfaceView surfaceChanged holder:" + surfaceHolder + ", width:" + width + ", height:" + height);
            // Unlike the TextureView path, this posts a rebuild on every size change, not only for
            // a new surface.
            if (updateRunnable != null) {
                mainHandler.removeCallbacks(updateRunnable);
            }

            surfaceLock.lock();
            try {
                if (surface == null) {
                    surface = surfaceHolder.getSurface();
                }
                if (maxWidth == 0) {
                    maxWidth = width;
                }
                if (maxHeight == 0) {
                    maxHeight = height;
                }
            } finally {
                surfaceLock.unlock();
            }
            displayWidth = width;
            displayHeight = height;
            LFLog.d("DebugEffectEditor", "updateSurfaceTexture set mDisplayWidth :" +
                    displayWidth + " mDisplayHeight: " + displayHeight);
            if (magicPlayer != null) {
                // Updates the running player at once; the posted rebuild then replaces it anyway.
                magicPlayer.setRenderSize(width, height);
            }

            updateRunnable = new UpdateSurfaceRunnable();
            mainHandler.post(updateRunnable);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.i("DebugEffectEditor", "SurfaceView surfaceDestroyed holder:" + surfaceHolder);
            onViewDisappear();
        }
    };

    /**
     * Shared by the two TextureView callbacks: isNew is true for a new texture and false for a
     * size change.
     */
    private void updateSurfaceTexture(SurfaceTexture surfaceTexture, int width, int height, boolean isNew) {
        if (updateRunnable != null) {
            mainHandler.removeCallbacks(updateRunnable);
        }
        //Since onSurfaceTextureSizeChanged() will always come after onSurfaceTextureAvailable(), maxWidth will be initialized only once

        surfaceLock.lock();
        try {
            // surface is null after onViewDisappear, so a size change then wraps the texture again
            // but posts no rebuild.
            if (isNew || surface == null) {
                surface = new Surface(surfaceTexture);
            }
            if (maxWidth == 0) {
                maxWidth = width;
            }
            if (maxHeight == 0) {
                maxHeight = height;
            }
        } finally {
            surfaceLock.unlock();
        }

        if (isNew) {
            updateRunnable = new UpdateSurfaceRunnable();
            mainHandler.post(updateRunnable);
        }
        // These sizes are stored after the post, but the rebuild runs later on the main looper and
        // reads them then.
        displayWidth = width;
        displayHeight = height;
        LFLog.d("DebugEffectEditor", "updateSurfaceTexture set mDisplayWidth :" + displayWidth + " mDisplayHeight: " + displayHeight);
        if (magicPlayer != null) {
            magicPlayer.setRenderSize(width, height);
        }
    }

    /**
     * Posted to mainHandler by the surface callbacks; it rebuilds the player for the current
     * surface and restores the saved position.
     */
    private class UpdateSurfaceRunnable implements Runnable {
        @Override
        public void run() {
            surfaceLock.lock();
            try {
                // Without a data source nothing is built here; setDataSource builds the player
                // later if the surface still exists.
                if (dataSourcePath != null && surface != null) {
                    LFLog.d("DebugEffectEditor",
                            "UpdateSurfaceRunnable seekTo(penddingPts) is " + pendingPts);
                    // initPlayer's unlock leaves this run still holding the lock, so a replayed
                    // start is only handled after run returns.
                    initPlayer(reverse);
                    if (pendingPts > 0) {
                        // seekTo queues message 3, which the seek thread applies after this run
                        // releases the lock.
                        seekTo(pendingPts);
                    }
                    if (onSeekListener != null) {
                        onSeekListener.onFinish();
                    }
                }

            } finally {
                surfaceLock.unlock();
            }
            // Cleared so the next surface callback has no stale runnable to remove.
            updateRunnable = null;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LFLog.d("DebugEffectEditor",
                "onLayout " + left + "," + top + "," + right + "," + bottom);
        if (sizeChangedListener != null) {
            // Reports the view's own size, not the video size.
            sizeChangedListener.onLayoutSizeChanged(right - left, bottom - top);
        }
    }

    /**
     * Synchronized on the view. Metadata is read into locals first, so an empty path or missing
     * file leaves width, height, duration and rotation all 0.
     */
    synchronized public void setDataSource(String dataSourcePath)
            throws IOException {
        LFLog.d("DebugEffectEditor", "setDataSource " + dataSourcePath);
        this.dataSourcePath = dataSourcePath;

        int tmpVideoWidth    = 0;
        int tmpVideoHeight   = 0;
        long tmpDuration     = 0;
        int  tmpVideoBitrate = 0;
        int  tmpRotation     = 0;
        if (!TextUtils.isEmpty(dataSourcePath)) {
            File f = new File(dataSourcePath);
            if (f != null && f.exists()) {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                try {
                retr.setDataSource(f.getAbsolutePath());
                String s_videoWidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (!TextUtils.isEmpty(s_videoWidth)) {
                    tmpVideoWidth = Integer.valueOf(s_videoWidth);
                }

                String s_videoHeight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (!TextUtils.isEmpty(s_videoHeight)) {
                    tmpVideoHeight = Integer.valueOf(s_videoHeight);
                }
                String s_duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!TextUtils.isEmpty(s_duration)) {
                    tmpDuration = Long.valueOf(s_duration);
                }
                String s_video_bitrate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                if (!TextUtils.isEmpty(s_video_bitrate)) {
                    tmpVideoBitrate = Integer.valueOf(s_video_bitrate);
                }

                String s_rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (!TextUtils.isEmpty(s_rotation)) {
                    tmpRotation = Integer.valueOf(s_rotation);
                }
                } finally {
                    retr.release();
                }
            }
        }

        videoWidth = tmpVideoWidth;
        videoHeight = tmpVideoHeight;
        duration = tmpDuration;
        rotation = tmpRotation;

        // For example, a 1920x1080 stream with rotation 90 is reported as 1080 wide and 1920 high.
        if (rotation == 90 || rotation == 270) {
            videoWidth = tmpVideoHeight;
            videoHeight = tmpVideoWidth;
        }

        // With no surface yet, the player is built by UpdateSurfaceRunnable once the surface
        // arrives.
        if (this.surface != null){
            LFLog.d("DebugEffectEditor",
                    "setDataSource surface != null initPlayer ");
            initPlayer(reverse);
            LFLog.d("DebugEffectEditor", "setDataSource() mState = STATE_PREPARE ");
            playState = 2;
            if (onSeekListener != null){
                onSeekListener.onFinish();
            }
        }
        // Called whether or not a player was built; the same listener is also handed to the player
        // in initPlayer.
        if (onPreparedListener != null) {
            onPreparedListener.onDone();
        }
        if (sizeChangedListener != null) {
            sizeChangedListener.onVideoSizeChanged(videoWidth, videoHeight);
        }
    }

    /** Starts playback on the seek thread, after the seeks queued before it. */
    public void start() {
        seekHandler.sendEmptyMessage(1);
    }

    public void pause() {
        seekHandler.sendEmptyMessage(2);
    }

    /**
     * Runs on the caller's thread: the player is told about the target at once, while the actual
     * seek is queued for the seek thread.
     */
    public void seekTo(long ms) {
        LFLog.d("DebugEffectEditor", "seekTo mMagicPlayer ==  "+ magicPlayer);

        if (magicPlayer == null) {
            return;
        }

        magicPlayer.setSeeking(ms);
        // Removing the queued seek keeps only the newest target; seekTo(1000) then seekTo(2000)
        // before the thread runs applies only 2000.
        seekHandler.removeMessages(3);
        Message msg = seekHandler.obtainMessage();
        msg.what = 3;
        msg.obj = ms;
        seekHandler.sendMessage(msg);
        lastSeekPosition = ms;
    }

    /**
     * The position has to be read before stop nulls the player; it is saved so the next surface
     * can seek back to it. The surface is always cleared.
     */
    synchronized public void onViewDisappear() {
        surfaceLock.lock();
        try{
            if (magicPlayer != null) {
                // The position must be read here, because stop nulls the player right after.
                pendingPts = magicPlayer.getCurrentPosition();
                LFLog.d("DebugEffectEditor", "viewDisappear penddingPts is "+pendingPts);
                stop();
            }
            surface = null;
        } finally {
            surfaceLock.unlock();
        }
    }

    /**
     * onVideoSizeChanged gets the rotation-corrected video size; onLayoutSizeChanged gets the view
     * size from onLayout.
     */
    public interface OnSizeChangedListener {
        void onVideoSizeChanged(int width, int height);

        void onLayoutSizeChanged(int width, int height);
    }

    public void setRepeatEffect(RepeatEffect repeatEffect) {

    }

    public void setVolume(float volume) {
        // Kept for players built later, since initPlayer applies it to each one.
        this.volume = volume;
        if (magicPlayer != null) {
            magicPlayer.setVolume(volume);
        }
    }

    public void setMusicVolume(float musicVolume) {

    }

    public RepeatEffect getRepeatEffect() {
        return null;
    }

    public SlowEffect getSlowEffect() {
        return null;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setLooping(boolean looping) {
    }

    public void setSizeChangedListener(
            OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
        // A listener set after setDataSource gets the size at once when the width is known; a
        // width of 0 means none is known yet.
        if (this.sizeChangedListener != null && videoWidth != 0) {
            this.sizeChangedListener
                    .onVideoSizeChanged(videoWidth, videoHeight);
        }

    }


    public void setOnErrorListener(PlayerCallbacks.ErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;

    }

    public void setOnCompletionListener(PlayerCallbacks.ReadyListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }


    public void setOnPreparedListener(PlayerCallbacks.DoneListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }


    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    // Marks playback as finished when the current player reports it
    public PlayerCallbacks.StateListener onNotifyViewListener = new PlayerCallbacks.StateListener() {
        @Override
        public void onStateChanged(PlayerCallbacks player) {
            // Reports from a released player are ignored, so a stale player cannot mark the new
            // one finished.
            if (player == magicPlayer) {
                LFLog.d("DebugEffectEditor","mOnNotifyViewListener() mState = STATE_FINISH ");
                playState = 6;
            }
        }
    };

    public void setFilterType(FilterType filterType) {
    }

    /**
     * 视频倒放
     *
     * @param reverse 是否倒放
     */
    public void setReverse(boolean reverse) {
        // Takes effect only when the player is next built in initPlayer.
        this.reverse = reverse;
    }

    /**
     * 设置静贴相关操作
     */
    public void setMovingSticker(MovingStick stick) {
        // Kept so initPlayer gives it to each rebuilt player as well.
        this.movingSticker = stick;
        if (magicPlayer != null) {
            magicPlayer.setEffect(movingSticker);
        }
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    /**
     * Stored for the next initPlayer and applied to the current player, if there is one.
     */
    public void setPreviewPosition(long previewPosition) {
        this.previewPosition = previewPosition;
        if (magicPlayer != null) {
            magicPlayer.setPreviewPosition(previewPosition);
        }
    }

    /**
     * The filters go only to the current player and are not kept on the view; with no player the
     * call does nothing.
     */
    public synchronized void setFilterEffectList(FilterTimeline filters){
        if (magicPlayer != null) {
            magicPlayer.setFilterEffectList(filters);
        }
    }

    public void setSlowEffect(SlowEffect slowEffect) {

    }

    /**
     * Without a player the last cached value is returned.
     */
    public long getCurrentPosition() {
        if (magicPlayer != null) {
            currentPts = magicPlayer.getCurrentPosition();
        }
        // In finish (6) the duration is returned whatever the player reports.
        if (playState == 6) {
            currentPts = duration;
        }

        // never report a position past the duration
        if (currentPts > duration){
            // For example, with duration 5000 a reported 5030 is returned as 5000.
            currentPts = duration;
        }

        return currentPts;
    }

    public long getDuration(){
        return this.duration;
    }

    /**
     * First nonzero surface height, set by the first surface callback; 0 until then.
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }
}
