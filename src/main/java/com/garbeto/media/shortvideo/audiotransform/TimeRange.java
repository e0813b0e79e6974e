/*
 * Holds a start and end time in microseconds, with their difference computed once.
 */
package com.garbeto.media.shortvideo.audiotransform;

public class TimeRange {
    public long startUs;
    public long endUs;
    public long durationUs;

    public TimeRange(long startTimeUs, long endTimeUs) {
        startUs = startTimeUs;
        endUs = endTimeUs;
        durationUs = endTimeUs - startTimeUs;
    }
}
