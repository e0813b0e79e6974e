/*
 * Runs VideoTransformer on a clip with one 64×64 video track and no audio, with a music file
 * chosen for it. It checks that the transform reports its end first and writes out the clip's
 * single video sample. The nested shadow takes the place of the default extractor shadow for this
 * test, and its advance returns false when no track is selected.
 */
package com.garbeto.media.shortvideo.resample;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.garbeto.media.shortvideo.effect.EffectConfig;
import com.uc.vidchat.Await;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Music chosen for a clip: a clip without sound of its own is still written out, to its end. */
@RunWith(RobolectricTestRunner.class)
public class VideoTransformerMendTest {
    /** The host's extractor, which like a device's has nothing to advance to without a track. */
    @Implements(android.media.MediaExtractor.class)
    public static class NoTrackExtractor extends ShadowMediaExtractor {
        @Implementation
        protected boolean advance() {
            // selectedTrackIndex is the parent shadow's private field, read by reflection; when it
            // is negative, advance returns false without calling super.
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            return track >= 0 && super.advance();
        }
    }

    @Test
    @Config(shadows = NoTrackExtractor.class)
    public void aSilentClipWithMusicIsWrittenToItsEnd() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File input = new File(dir, "silent.mp4");
        Files.write(input.toPath(), new byte[]{0});
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        // 250000 µs is a quarter second, matching the 250 ms metadata duration and the music's
        // endPts.
        video.setLong(MediaFormat.KEY_DURATION, 250000L);
        // The 4096 zero bytes form the track's one sample, the size the output file is checked
        // against.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input.getPath()), video, new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "250");
        File music = new File(dir, "music.m4a");
        // The music file holds only a placeholder byte, and no extractor track is added for its
        // path.
        Files.write(music.toPath(), new byte[]{0});
        EffectConfig config = new EffectConfig();
        config.name = music.getPath();
        config.volume = 1f;
        config.endPts = 250000L;
        File output = new File(dir, "out.mp4");

        List<String> events = new CopyOnWriteArrayList<>();
        VideoTransformer transformer = new VideoTransformer(RuntimeEnvironment.getApplication(), input.getPath(), output.getPath());
        transformer.setMusic(config, 1f);
        transformer.setListener(new VideoTransformer.TransformListener() {
            @Override public void onProgress(int progress) { }
            @Override public void onComplete() { events.add("complete"); }
            @Override public void onEnd() { events.add("end"); }
            @Override public void onError() { events.add("error"); }
        });
        transformer.start();
        // Waits for the first of complete, end or error.
        Await.until("the transform's end", () -> !events.isEmpty());
        transformer.stopReading();

        // Only the first event counts: end must come before any complete or error.
        assertEquals("end", events.isEmpty() ? "still writing" : events.get(0));
        // the clip's one video sample is in the output
        assertEquals(4096, output.length());
    }
}
