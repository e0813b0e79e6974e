/*
 * Tests AudioSpeedPlayer with pass-through AAC codecs, so decoded PCM equals the extractor's track
 * bytes and encoded bytes equal that PCM. The first test plays a half-second tone at half speed,
 * then checks that the ADTS file holds the tone unchanged while the audio track heard about twice
 * as many bytes at the same pitch. The second test swaps in shadows that count releases and checks
 * that a player which was only checked returns its two codecs and one extractor on release.
 */
package com.garbeto.media.shortvideo.audio;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import com.uc.vidchat.Await;
import com.garbeto.media.shortvideo.math.PcmResamplerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** Background music of a recording: played at the record speed, kept as it is in an AAC file. */
@RunWith(RobolectricTestRunner.class)
public class AudioSpeedPlayerTest {
    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        org.robolectric.shadows.ShadowAudioTrack.resetTest();
    }

    @Test
    public void musicPlaysAtHalfSpeedWithItsPitchAndIsKeptAsAac() throws Exception {
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String input = new File(dir, "music.m4a").getPath();
        // A one-byte file only gives the path something to point at; the extractor shadow serves
        // the tone registered for this path.
        Files.write(new File(input).toPath(), new byte[]{0});
        // 22050 samples at 44100 Hz is half a second, matching the 500000 µs duration set on the
        // format.
        byte[] tone = PcmResamplerTest.sine(440, 44100, 22050, 1, 0.5);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        format.setLong(MediaFormat.KEY_DURATION, 500000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input), format, tone);
        File aac = new File(dir, "music.aac");

        java.io.ByteArrayOutputStream heard = new java.io.ByteArrayOutputStream();
        // Every buffer the audio track is given lands here, under a lock because the player writes
        // from its own thread.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, audioFormat) -> {
            synchronized (heard) {
                heard.write(data, 0, data.length);
            }
        });
        AudioSpeedPlayer player = new AudioSpeedPlayer();
        player.setDataSource(input);
        player.setAacTempPath(aac.getPath());
        player.setTranscode(true);
        player.setRecreateFile(true);
        AtomicBoolean done = new AtomicBoolean();
        player.setOnCompleteListener(() -> done.set(true));
        // check must return 0 before the speed is set and playback starts.
        assertEquals(0, player.check());
        player.setSpeed(0.5f);
        player.start();
        Await.until("the music's end", done::get);
        player.stop();
        // Walks ADTS frames: a 7-byte header with a 13-bit frame length split over bytes 3 to 5,
        // then the payload. Bytes 0x00, 0x80, 0x20 give (0x80<<3) | (0x20>>5) = 1025, so 1018
        // payload bytes.
        byte[] adts = Files.readAllBytes(aac.toPath());
        java.io.ByteArrayOutputStream pcm = new java.io.ByteArrayOutputStream();
        int offset = 0;
        while (offset + 7 <= adts.length) {
            int frameLength = ((adts[offset + 3] & 3) << 11) | ((adts[offset + 4] & 0xFF) << 3) | ((adts[offset + 5] & 0xFF) >> 5);
            pcm.write(adts, offset + 7, frameLength - 7);
            offset += frameLength;
        }
        // The kept AAC holds the music at its own speed: the half-speed setting does not reach the
        // file.
        org.junit.Assert.assertArrayEquals(tone, pcm.toByteArray());
        byte[] played;
        synchronized (heard) {
            played = heard.toByteArray();
        }
        // less what the time-stretch still holds at the end (tens of milliseconds)
        assertEquals(tone.length * 2, played.length, tone.length / 3);
        // Half speed doubles the length, yet the main frequency stays within 8 Hz of 440, so the
        // pitch is kept.
        assertEquals(440, PcmResamplerTest.frequency(PcmResamplerTest.samples(played, 1, 0), 44100), 8);
    }

    /** The host's codec, counting the codecs released. */
    @Implements(android.media.MediaCodec.class)
    public static class ReleaseCountingCodec extends ShadowMediaCodec {
        /**
         * Static because Robolectric makes its own shadow instances; reset after check so only the
         * release under test is counted.
         */
        static final AtomicInteger released = new AtomicInteger();

        /**
         * Counts without calling the parent shadow's release.
         */
        @Implementation
        protected void native_release() {
            released.incrementAndGet();
        }
    }

    /** The host's extractor, counting the extractors released. */
    @Implements(android.media.MediaExtractor.class)
    public static class ReleaseCountingExtractor extends ShadowMediaExtractor {
        static final AtomicInteger released = new AtomicInteger();

        @Implementation
        protected void release() {
            released.incrementAndGet();
        }
    }

    @Test
    @Config(shadows = {ReleaseCountingCodec.class, ReleaseCountingExtractor.class})
    public void musicCheckedButNeverPlayedGivesBackItsCodecsOnRelease() throws Exception {
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String input = new File(dir, "unplayed.m4a").getPath();
        Files.write(new File(input).toPath(), new byte[]{0});
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        format.setLong(MediaFormat.KEY_DURATION, 500000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input), format, new byte[4096]);
        AudioSpeedPlayer player = new AudioSpeedPlayer();
        player.setDataSource(input);
        player.setAacTempPath(new File(dir, "unplayed.aac").getPath());
        player.setTranscode(true);
        assertEquals(0, player.check());
        // Zeroed after check so any release made while checking is not counted.
        ReleaseCountingCodec.released.set(0);
        ReleaseCountingExtractor.released.set(0);

        player.release();

        // the decoder and the encoder, and the music's extractor
        assertEquals(2, ReleaseCountingCodec.released.get());
        assertEquals(1, ReleaseCountingExtractor.released.get());
    }
}
