/*
 * Produces microsecond timestamps from the monotonic clock, dividing the time elapsed since the
 * first call by scale. At scale 2, one real second after the first call yields start plus 500000.
 */
package com.garbeto.media.shortvideo;

public class ScaledPtsSource implements PtsSource {

    public long startTimeUs;
    public float scale;

    public ScaledPtsSource(float scale) {
        this.scale = scale;
        this.startTimeUs = -1;
    }

    /**
     * @return microseconds
     */
    @Override
    public long getPts() {
        long now = System.nanoTime() / 1000;

        if (startTimeUs == -1) {
            startTimeUs = now;
        }

        long diff = (long) ((now - startTimeUs) / scale);

        return startTimeUs + diff;
    }
}
