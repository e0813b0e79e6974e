/*
 * Holds one shared playback position, created lazily with double-checked locking. The lock taken
 * is EffectManager.class.
 */
package com.garbeto.media.shortvideo.effect;

public class EffectClock {

    public static volatile EffectClock instance;

    public long position = 0;

    public static EffectClock getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    instance = new EffectClock();
                }
            }
        }
        return instance;
    }

    public void setPosition(long pos) {
        position = pos;
    }
}
