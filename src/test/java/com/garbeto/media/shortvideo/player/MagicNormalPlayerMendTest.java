/*
 * Drives MagicNormalPlayer through start, stop and start again, while both pass-through decoders
 * hold back every buffer until after the second start. It then checks that the first event
 * reported is completion rather than an error. The decoders copy each input buffer unchanged, and
 * the clip's audio is a quarter second of 440 Hz sine from PcmResamplerTest.
 */
package com.garbeto.media.shortvideo.player;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import com.uc.vidchat.Await;
import com.garbeto.media.TimedExtractor;
import com.garbeto.media.shortvideo.math.PcmResamplerTest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

/** The forward player: paused with stop, it plays on with start. */
@RunWith(RobolectricTestRunner.class)
public class MagicNormalPlayerMendTest {
    @After
    public void tearDown() {
        // Registered codecs and audio track state are static in these shadows, so clearing them
        // keeps this test's decoders out of later tests.
        ShadowMediaCodec.clearCodecs();
        ShadowAudioTrack.resetTest();
    }

    @Test
    public void startAfterStopPlaysOnToTheEnd() throws Exception {
        AtomicBoolean resumed = new AtomicBoolean();
        // the clip's buffers wait until playback was paused and started again
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            TimedExtractor.hold(resumed::get);
            out.put(in);
        });
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        // 11025 frames at 44100 Hz are a quarter second of mono audio.
        String path = TimedExtractor.clip("resume.mp4", 4096, PcmResamplerTest.sine(440, 44100, 11025, 1, 0.5));
        List<String> events = new CopyOnWriteArrayList<>();
        MagicNormalPlayer player = new MagicNormalPlayer();
        player.setPath(path);
        player.setSurface(new Surface(new SurfaceTexture(1)));
        player.setSize(64, 64);
        player.setErrorListener(code -> events.add("error:" + code));
        player.setCompletionListener(() -> events.add("complete"));
        player.prepare();
        player.start();
        // resumed is still false here, so no buffer has got through either codec when stop and the
        // second start run.
        player.stop();
        player.start();
        resumed.set(true);
        // Waits, idling the main looper, for the first event of either kind; the list is a
        // CopyOnWriteArrayList because the listeners add to it from other threads.
        Await.until("the end of the clip", () -> !events.isEmpty());
        player.pause();

        // Only the first event is compared, so anything reported after pause doesn't matter.
        assertEquals(Arrays.asList("complete"), events.subList(0, 1));
    }
}
