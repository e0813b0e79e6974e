package com.garbeto.media.facade.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;

import com.uc.vidchat.Await;
import com.garbeto.media.TimedExtractor;
import com.garbeto.media.shortvideo.math.PcmResamplerTest;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

/** The effect editor's player: built once it has a surface and a source, its sound played to the end, started again (GL draws nothing here). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TimedExtractor.class)
public class EffectPlayerViewTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        ShadowAudioTrack.resetTest();
    }

    private static int heardBytes(ByteArrayOutputStream heard) {
        synchronized (heard) {
            return heard.size();
        }
    }

    @Test
    public void playsTheClipsSoundToTheEndAndAgain() throws Exception {
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        byte[] tone = PcmResamplerTest.sine(440, 44100, 11025, 1, 0.5);
        // five frames, 50 ms apart
        String path = TimedExtractor.clip("edit.mp4", 5 * TimedExtractor.SAMPLE, tone);
        ByteArrayOutputStream heard = TimedExtractor.heard();
        // The last frame waits until half the sound was heard: the clip ends with its video, so a
        // sound thread that a busy machine holds back was cut.
        AtomicInteger frames = new AtomicInteger();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            if (frames.incrementAndGet() == 5) {
                TimedExtractor.hold(() -> heardBytes(heard) > tone.length / 2);
            }
            out.put(in);
        }));

        EffectPlayerView view = new EffectPlayerView(RuntimeEnvironment.getApplication());
        view.setOnPreparedListener(() -> events.add("prepared"));
        view.setOnErrorListener(code -> events.add("error:" + code));
        view.setOnCompletionListener(() -> events.add("complete"));
        view.setDataSource(path);
        view.surfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 64);
        // the first frame shown holds the player until it is started
        Await.until("the decoding started", () -> Collections.frequency(events, "prepared") == 2);
        view.start();
        Await.until("the clip played to its end", () -> view.playState == 6);
        synchronized (heard) {
            // The clip ends with its video, so the tone's last buffer may go unheard.
            byte[] got = heard.toByteArray();
            int length = Math.min(got.length, tone.length);
            assertTrue(length > tone.length / 2);
            assertArrayEquals(Arrays.copyOf(tone, length), Arrays.copyOf(got, length));
        }
        // The end is reported twice when the sound's last buffer comes out after the video's end
        // and before the end is handled, so the second end is one more report, not a count of two.
        int ends = Collections.frequency(events, "complete");
        view.start();
        Await.until("the clip played again to its end", () -> Collections.frequency(events, "complete") > ends);
        assertFalse(events.toString(), events.stream().anyMatch(event -> event.startsWith("error")));
        view.stop();
    }
}
