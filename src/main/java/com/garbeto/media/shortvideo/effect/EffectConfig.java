/*
 * Plain data holder for a name, speed, volume and a start and end timestamp.
 */
package com.garbeto.media.shortvideo.effect;

public class EffectConfig {
    public String name;
    public float speed;
    public float volume;
    public long startPts;
    public long endPts;
}
