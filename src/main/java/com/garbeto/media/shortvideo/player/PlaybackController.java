package com.garbeto.media.shortvideo.player;

import android.media.MediaFormat;

import com.garbeto.media.shortvideo.effect2.VideoInfo;

/**
 * Drives one video/audio source. setSource and setListener supply the input and the frame output,
 * and CompletionListener reports when no frames remain to be served.
 */
public interface PlaybackController {

    interface FrameListener {
        /**
         * Method invoked when a new frame is available
         */
        void onFrame(Frame frame);

        /**
         * Method invoked when the current video is finished
         */
        void onEnd(boolean migrateToNextSource);
    }

    /**
     * matrix is not a constructor argument; assign it after construction when the frame needs one.
     */
    class Frame {
        public int type;
        public long timestampUs;
        public float[] matrix;

        public Frame(int type, long timeUs) {
            this.type = type;
            this.timestampUs = timeUs;
            this.matrix = matrix;
        }
    }


    interface CompletionListener {
        /**
         * Method invoked by the controller if there are no more frames ready to be served.
         */
        void onComplete();
    }

    /**
     * Set an error listener for this component
     */
    void setErrorListener(PlayerCallbacks.ErrorListener errorListener);

    void setCompletionListener(CompletionListener listener);

    void setSource(VideoInfo videoInfo, MediaFormat audioFormat);

    /**
     * Start the decoder and its decode thread
     */
    void start();

    void queueFrame(Frame frame);

    /**
     * Set the frame listener
     */
    void setListener(FrameListener listener);

    /**
     * Wait until the decode thread begins its next pass
     */
    void waitForDecodeLoop();

    /**
     * Pause the underlying video/audio source
     */
    void pause();

    void seekTo(long initTime);

    void pauseSeekTo(long startTime);

    void requestPauseSeek(long time);

    /**
     * Resource cleanup
     */
    void release();

    void createRenderer(int width, int height);

    /**
     * Resume the underlying video/audio source
     */
    void resume();

    /**
     * @return the current video source TransformMatrix
     */
    float[] getTransformMatrix();

}
