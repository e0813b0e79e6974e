/*
 * Plays clips through MagicPlayerView with pass-through shadow AVC and AAC decoders, then checks
 * the listener events, the final play state and the sound the shadow audio track received. clip()
 * registers decoders that hold each buffer until "start" is in events, builds the clip with the
 * tone, and stores the tone and the heard stream in fields. clip() must therefore run before
 * heard() or any sound assertion. reverseSilent registers a video-only track, plays it reversed
 * and returns the progress each shown frame reported. Tests that need timed samples install
 * TimedExtractor as a shadow, and tearDown clears the codecs and the audio track shadow's state.
 */
package com.garbeto.media.facade.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;

import com.uc.vidchat.Await;
import com.garbeto.media.TimedExtractor;
import com.garbeto.media.shortvideo.math.PcmResamplerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The edit screen's player: once the view has a surface and a source it plays the clip, forwards or
 * reversed; its sound reaches the speaker and the end is reported. The picture goes through GL,
 * which draws nothing here: a reversed clip's frame order shows in the progress it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicPlayerViewTest {
    /**
     * Thread-safe because the player's listeners may add to it from playback threads while Await
     * reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        ShadowAudioTrack.resetTest();
    }

    @Test
    public void playsTheClipsSoundToTheEndAndStops() throws Exception {
        String path = clip();
        MagicPlayerView view = new MagicPlayerView(RuntimeEnvironment.getApplication());
        // Looping is off so the clip ends once and a single complete is reported.
        view.setLooping(false);
        listen(view);
        view.setDataSource(path);
        // No start call follows; with both a source and a surface the player starts itself, as the
        // awaited events show.
        view.surfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 64);
        Await.until("the end of the clip", () -> events.contains("complete"));

        // Exactly these two events, so there was no error and no second complete.
        assertEquals(Arrays.asList("start", "complete"), events);
        // Forward play ends paused, while reversed play below ends in STATE_STOP.
        assertTrue(view.isPaused());
        // Only a prefix the length of the tone is compared, so extra bytes after the tone do not
        // fail the check.
        assertArrayEquals(tone, Arrays.copyOf(heard(), tone.length));
        view.stop();
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void reversePlaysTheSoundToTheEndAndReleasesThePlayer() throws Exception {
        String path = clip();
        MagicPlayerView view = new MagicPlayerView(RuntimeEnvironment.getApplication());
        view.setLooping(false);
        listen(view);
        // The reverse effect is set before the source is given.
        view.setReverseEffect();
        view.setDataSource(path);
        view.surfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 64);
        Await.until("the end of the clip", () -> events.contains("complete"));

        assertEquals(Arrays.asList("start", "complete"), events);
        assertEquals(MagicPlayerView.STATE_STOP, view.playState);
        // Even in reverse, the heard sound starts with the tone in its forward order.
        assertArrayEquals(tone, Arrays.copyOf(heard(), tone.length));
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void aSilentReversedClipShowsItsFramesFromTheLastToTheFirstThenEnds() throws Exception {
        // five frames at 0, 50 ... 200 ms: the keyframe at 0 starts the one segment
        assertEquals(Arrays.asList(0.2, 0.4, 0.6, 0.8, 1.0), reverseSilent(250000L));
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void aLongerSilentClipEndsWithTheSegmentAtItsFirstKeyframe() throws Exception {
        // five frames at 0, 150 ... 600 ms: the decoder steps back 500 ms, so 150 ... 600 ms first
        assertEquals(Arrays.asList(0.2, 0.4, 0.6, 0.8, 1.0), reverseSilent(750000L));
    }

    /** Plays a clip without sound reversed to its end; the progress each shown frame reported. */
    private List<Double> reverseSilent(long durationUs) throws Exception {
        // Only a video decoder is registered, and the clip below has no audio track.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "silent.mp4");
        Files.write(file.toPath(), new byte[]{0});
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        video.setLong(MediaFormat.KEY_DURATION, durationUs);
        // Five samples' worth of bytes, one per frame described in the calling tests' comments.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), video, new byte[5 * TimedExtractor.SAMPLE]);
        List<Double> progress = new CopyOnWriteArrayList<>();
        MagicPlayerView view = new MagicPlayerView(RuntimeEnvironment.getApplication());
        view.setLooping(false);
        view.setOnPlayListener(new MagicPlayerView.PlayListener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onProgress(double at) { progress.add(at); }
            // The complete event carries how many progress reports came before it, so "complete5"
            // shows it followed all five frames.
            @Override public void onComplete() { events.add("complete" + progress.size()); }
        });
        view.setReverseEffect();
        view.setDataSource(file.getPath());
        view.surfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 64);
        // Stops at any second event, so an early or repeated complete would show up in the list
        // check below.
        Await.until("the end of the clip", () -> events.size() > 1);

        // the end comes once, after the last frame, and the player is released
        assertEquals(Arrays.asList("start", "complete5"), events);
        assertEquals(MagicPlayerView.STATE_STOP, view.playState);
        return progress;
    }

    /**
     * Both fields are null until clip() sets them, so heard() must follow a clip() call.
     */
    private byte[] tone;
    private ByteArrayOutputStream heard;

    private byte[] heard() {
        // Copies while holding the stream's lock, since the player keeps adding sound to it on its
        // own thread.
        synchronized (heard) {
            return heard.toByteArray();
        }
    }

    private void listen(MagicPlayerView view) {
        view.setOnPlayListener(new MagicPlayerView.PlayListener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onProgress(double progress) { }
            @Override public void onComplete() { events.add("complete"); }
        });
        // Any error lands in events, which breaks the exact list comparisons.
        view.setOnErrorListener(code -> events.add("error:" + code));
    }

    /** A quarter second of 64 x 64 video with a 440 Hz tone. */
    private String clip() throws Exception {
        // the clip's buffers wait for the start's report, which a busy machine gave after the end
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            // The audio and video decoders share this config, so no buffer of either track is
            // decoded before onStart.
            TimedExtractor.hold(() -> events.contains("start"));
            out.put(in);
        });
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        // 11025 samples at 44100 per second is the quarter second named in this method's comment.
        tone = PcmResamplerTest.sine(440, 44100, 11025, 1, 0.5);
        heard = TimedExtractor.heard();
        return TimedExtractor.clip("clip.mp4", 4096, tone);
    }

    @Test
    public void aFileWithoutTracksIsReportedAsAnError() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.mp4");
        Files.write(file.toPath(), new byte[]{0});
        // The file's only track is a subtitle track, with no audio or video track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                MediaFormat.createSubtitleFormat("text/vtt", "en"), new byte[8]);
        MagicPlayerView view = new MagicPlayerView(RuntimeEnvironment.getApplication());
        view.setOnErrorListener(code -> events.add("error:" + code));
        // Here the surface arrives before the source, the reverse of the other tests.
        view.surfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 64);
        view.setDataSource(file.getPath());
        // The error is checked with no waiting, so it is reported with code 1 before setDataSource
        // returns, and nothing else is reported.
        assertEquals(Arrays.asList("error:1"), events);
    }
}
