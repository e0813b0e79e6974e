/*
 * Checks VideoInfoFetcher against Robolectric's shadow metadata retriever and extractor. video()
 * writes a one-byte file and registers a single track for its path: either a 1280 x 720 AVC track
 * at 25 fps or a mono 44.1 kHz AAC track. The first test adds retriever metadata strings for the
 * same path and expects the fetcher to return them as numbers, with the frame rate coming from the
 * track. The second test expects zeros from a path with no file behind it and from an audio-only
 * file with no metadata.
 */
package com.garbeto.media.facade;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** A video's size, turn, rate and length, as the engine reads them before editing or playing. */
@RunWith(RobolectricTestRunner.class)
public class VideoInfoFetcherTest {
    @Test
    public void readsTheMetadataAndTheTrackFrameRate() throws Exception {
        String path = video("clip.mp4", true);
        // The values are registered as strings, the form the retriever returns; the getters below
        // must give them back as ints.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");

        VideoInfoFetcher fetcher = new VideoInfoFetcher(path);
        assertEquals(1280, fetcher.getWidth());
        assertEquals(720, fetcher.getHeight());
        assertEquals(90, fetcher.getDegree());
        assertEquals(15000, fetcher.getDuration());
        assertEquals(2000000, fetcher.getBitrate());
        // No metadata key carries the rate, so 25 can only come from the KEY_FRAME_RATE of the
        // track registered in video().
        assertEquals(25, fetcher.getFrameRate());
    }

    @Test
    public void missingOrTracklessFilesGiveZeros() throws Exception {
        // This file is never written, and no track or metadata is registered for its path.
        VideoInfoFetcher missing = new VideoInfoFetcher(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.mp4").getPath());
        assertEquals(0, missing.getWidth());
        assertEquals(0, missing.getFrameRate());
        // an audio-only file has no video track to take a frame rate from
        VideoInfoFetcher audioOnly = new VideoInfoFetcher(video("voice.m4a", false));
        // This file has a track but no retriever metadata, so its duration is zero as well.
        assertEquals(0, audioOnly.getDuration());
        assertEquals(0, audioOnly.getFrameRate());
    }

    private static String video(String name, boolean withVideo) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The file has to exist on disk; its single byte is not the track data, which comes from
        // the sample bytes registered below.
        Files.write(file.toPath(), new byte[]{0});
        MediaFormat format;
        if (withVideo) {
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        } else {
            format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        }
        // The track is keyed by a DataSource built from the same path, so an extractor opened on
        // that path finds it, with 16 bytes of samples.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[16]);
        return file.getPath();
    }
}
