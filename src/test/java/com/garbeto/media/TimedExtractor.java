package com.garbeto.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's extractor with what it leaves out: sample times, sync flags and seeking. A track's
 * data is read in samples of SAMPLE bytes (the test codecs' input buffers), spread evenly over the
 * track's duration, each one a sync sample.
 */
@Implements(MediaExtractor.class)
public class TimedExtractor extends ShadowMediaExtractor {
    public static final int SAMPLE = 4096;

    /**
     * A quarter-second clip in the cache folder, as the extractor reads it: 64 x 64 video of the
     * given length in bytes, and the given sound (16-bit mono at 44.1 kHz). Returns its path.
     */
    public static String clip(String name, int videoBytes, byte[] sound) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{0});
        DataSource source = DataSource.toDataSource(file.getPath());
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        video.setLong(MediaFormat.KEY_DURATION, 250000L);
        ShadowMediaExtractor.addTrack(source, video, new byte[videoBytes]);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, 250000L);
        ShadowMediaExtractor.addTrack(source, audio, sound);
        return file.getPath();
    }

    /** Every byte written to an AudioTrack from now on; read it holding its lock. */
    public static ByteArrayOutputStream heard() {
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (heard) {
                heard.write(data, 0, data.length);
            }
        });
        return heard;
    }

    /**
     * Holds a codec's thread until the condition holds, at most ten seconds: a test's clip is short
     * enough for a busy machine to let one thread's work end before another's has begun.
     */
    public static void hold(BooleanSupplier condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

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
