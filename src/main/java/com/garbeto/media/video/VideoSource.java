/*
 * Wraps a MediaSpeedPlayer for one video file. open reads the display size from the file's
 * metadata and prepares the player; the player then supplies textures, transform matrices and
 * presentation times. pause, resume, stop and release are posted to MainHandler and run later,
 * while start, restart and setSpeed act on the calling thread. path gates start, pause and resume;
 * prepared gates stop and restart.
 */
package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.garbeto.media.shortvideo.PtsSource;
import com.garbeto.media.shortvideo.player.DecodeCallback;
import com.garbeto.media.shortvideo.player.MediaSpeedPlayer;

import push.protocol.config.MainHandler;

/**
 * Video source that reads the size and rotation of a file and decodes it with a 'MediaSpeedPlayer'.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoSource {
    public MediaSpeedPlayer player;
    public String path;
    public boolean prepared;
    public int width;
    public int height;
    public float speed = 1.0f;

    public VideoSource() {
        player = new MediaSpeedPlayer();
    }

    public PtsSource getFrameSource() {
        return player.getPtsProvider();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        player.setTempo(this.speed);
    }

    public void getTransformMatrix(float[] transform) {
        player.getTransformMatrix(transform);
    }

    public void setPlayerCallback(DecodeCallback callback) {
        player.setPlayerCallback(callback);
    }

    /**
     * Returns false on any failure, including missing metadata, since parseInt throws on a null
     * string. path is kept even then, so start, pause and resume still go ahead after a failed
     * open.
     */
    public boolean open(String path) {
        this.path = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // a rotated video swaps width and height
            if (rotation % 180 != 0) {
                int tmp = height;
                height = width;
                width = tmp;
            }
            player.setSourcePath(this.path);
            player.prepare();
            // prepared is set only after prepare returns without throwing.
            this.prepared = true;
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            // Errors from releasing the retriever are swallowed so they cannot replace the result
            // returned by the try block.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public int updateTextureId() {
        return player.updateTextureId();
    }

    public void start() {
        if (this.path != null) {
            player.start();
        }
    }

    public void pause() {
        if (this.path != null) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    player.pause();
                }
            });
        }
    }

    public void resume() {
        if (this.path != null) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    player.resume();
                }
            });
        }
    }

    public void stop() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // prepared is checked and cleared inside the posted task, so repeated stop calls
                // stop the player only once.
                if (!prepared) {
                    return;
                }
                prepared = false;
                player.stop();
            }
        });
    }

    public void release() {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.release();
                }
            }
        });
    }

    public void restart() {
        // Seeks on the calling thread, unlike stop, which clears prepared only when its posted
        // task runs.
        if (prepared) {
            player.seekTo(0);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
