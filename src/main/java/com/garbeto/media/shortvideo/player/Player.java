/*
 * Declares the operations of a short-video player: source path, output surface and size, playback
 * control, seeking, position, volume and speed, slow and repeat effects, filters, moving sticks,
 * background music, and listeners for progress, errors and completion. Getters expose the current
 * position and the slow, repeat and filter-timeline settings.
 */
package com.garbeto.media.shortvideo.player;

import android.content.Context;
import android.view.Surface;

import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.effect.MovingStick;
import com.garbeto.media.facade.effect.RepeatEffect;
import com.garbeto.media.facade.effect.SlowEffect;
import com.garbeto.media.shortvideo.effect.FilterTimeline;

/**
 * Playback controls for a short-video player, covering the path, surface, effects, music, speed,
 * pitch and position.
 */
public interface Player {
    void setPath(String path);

    void stop();

    /**
     * The position is passed as a long pts, while ProgressListener reports pts as a double.
     */
    void seekTo(long pts);

    void setProgressListener(ProgressListener listener);

    void setVolume(float volume);

    void start();

    void pause();

    void resume();

    void prepare();

    void setSurface(Surface surface);

    void setSize(int videoWidth, int videoHeight);

    void setRepeatEffect(RepeatEffect repeatEffect);

    void setSlowEffect(SlowEffect slowEffect);

    void setBgMusic(String path, long startMs, long endMs);

    void release5();

    void setMusicVolume(float volume);

    void setFilter(Context context, FilterType filterType);

    void setFilterEffectList(FilterTimeline filterTimeline);

    void addEffect(MovingStick stick);

    void setErrorListener(ErrorListener listener);

    /**
     * The completion callback type is the one nested in MagicReversePlayer, not declared in this
     * interface.
     */
    void setCompletionListener(MagicReversePlayer.CompletionListener listener);

    void setSpeed(float speed);

    long getCurrentPosition();

    SlowEffect getSlowEffect();

    RepeatEffect getRepeatEffect();

    FilterTimeline getFilterEffectList();

    /**
     * Receives playback progress as a pts value.
     */
    interface ProgressListener {
        void onProgress(double pts);
    }

}
