package com.garbeto.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's extractor with what it leaves out: sample times, sync flags and seeking. A track's
 * data is read in samples of SAMPLE bytes (the test codecs' input buffers), spread evenly over the
 * track's duration, each one a sync sample.
 */
@Implements(MediaExtractor.class)
public class TimedExtractor extends ShadowMediaExtractor {
    public static final int SAMPLE = 4096;

    private int track() {
        return ReflectionHelpers.getField(this, "selectedTrackIndex");
    }

    private int[] positions() {
        return ReflectionHelpers.getField(this, "trackSampleReadPositions");
    }

    private int samples(int track) {
        List<?> tracks = ReflectionHelpers.getField(this, "tracks");
        byte[] data = ReflectionHelpers.getField(tracks.get(track), "sampleData");
        return (data.length + SAMPLE - 1) / SAMPLE;
    }

    private long sampleUs(int track) {
        return getTrackFormat(track).getLong(MediaFormat.KEY_DURATION) / samples(track);
    }

    @Implementation
    protected long getSampleTime() {
        int track = track();
        int index = track < 0 ? -1 : positions()[track] / SAMPLE;
        return index < 0 || index >= samples(track) ? -1 : index * sampleUs(track);
    }

    @Implementation
    protected int getSampleFlags() {
        return getSampleTime() < 0 ? 0 : MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        int track = track();
        if (track < 0) {
            return;
        }
        long sampleUs = sampleUs(track);
        long index = mode == MediaExtractor.SEEK_TO_NEXT_SYNC ? (timeUs + sampleUs - 1) / sampleUs
                : mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC ? (timeUs + sampleUs / 2) / sampleUs : timeUs / sampleUs;
        positions()[track] = (int) Math.max(0, Math.min(index, samples(track))) * SAMPLE;
    }
}
