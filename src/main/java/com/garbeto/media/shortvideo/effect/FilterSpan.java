/*
 * Marks one effect type over a timestamp range; both ends are inclusive when searched.
 */
package com.garbeto.media.shortvideo.effect;

public class FilterSpan {

    public long startPts;
    public long endPts;
    public EffectType type;
}
