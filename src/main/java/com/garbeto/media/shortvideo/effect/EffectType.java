/*
 * Lists the four effect kinds that spans and active filters refer to.
 */
package com.garbeto.media.shortvideo.effect;

public enum EffectType {
    soul,
    ghost,
    shake,
    wave
}
