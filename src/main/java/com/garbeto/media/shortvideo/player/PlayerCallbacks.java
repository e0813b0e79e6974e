/*
 * Declares the playback states and the single-method callback interfaces a player reports through,
 * plus setters that register them and a playback-position getter; each setter's parameter type,
 * not its name, decides which callback it takes.
 */
package com.garbeto.media.shortvideo.player;

public interface PlayerCallbacks {

    enum PlayState {
        INIT,
        PREPARE,
        PLAY,
        PAUSE,
        FINISH;
    }

    interface PlayListener {
        void onPlay();
    }

    interface PauseListener {
        void onPause();
    }

    interface FinishListener {
        void onFinish();
    }

    interface DoneListener {
        void onDone();
    }


    interface ErrorListener {
        void onError(int errorCode);
    }

    interface ReadyListener {
        void onReady();
    }

    interface StateListener {
        /**
         * Hands back the player itself, so the listener can query it after a state change.
         */
        void onStateChanged(PlayerCallbacks player);
    }

    void setFinishListener(ReadyListener listener);

    void setErrorListener(ErrorListener listener);

    void setStopListener(StateListener listener);

    void setPreparedListener(DoneListener listener);

    void setSeekListener(PlayListener listener);

    long getCurrentPosition();
}
