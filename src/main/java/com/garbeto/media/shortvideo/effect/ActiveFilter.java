/*
 * Pairs an effect type with how far a position lies into that effect's span.
 */
package com.garbeto.media.shortvideo.effect;

public class ActiveFilter {
    public EffectType type;
    public long offset;

    public ActiveFilter(EffectType type, long offset) {
        this.type = type;
        this.offset = offset;
    }
}
