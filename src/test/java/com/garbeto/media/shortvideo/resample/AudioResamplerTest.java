/*
 * Runs AudioResampler end to end on a fake one-second stereo 44.1 kHz AAC track whose decoder
 * passes PCM through unchanged. It checks that the written PCM file is mono at 16 kHz and still
 * carries the 1000 Hz tone. The extractor shadow serves the sine as the track's data for the input
 * path, and the listener's onFinished ends the wait.
 */
package com.garbeto.media.shortvideo.resample;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import com.garbeto.media.shortvideo.math.PcmResamplerTest;

import com.uc.vidchat.Await;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** Music decoded, turned to the voice's channel count and sample rate for the mix. */
@RunWith(RobolectricTestRunner.class)
public class AudioResamplerTest {
    @After
    public void tearDown() {
        // Codec registrations are static in the shadow, so they are cleared for the next test.
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void stereoMusicBecomesMonoAtTheVoiceRate() throws Exception {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String input = new File(dir, "music.m4a").getPath();
        // One placeholder byte makes the input file exist; the track's content comes from
        // ShadowMediaExtractor, not from the file.
        Files.write(new File(input).toPath(), new byte[]{0});
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input), format,
                PcmResamplerTest.sine(1000, 44100, 44100, 2, 0.5));
        File output = new File(dir, "music.pcm");
        // 1 and 16000 match the mono 16 kHz output the asserts below expect.
        AudioResampler resampler = new AudioResampler(input, output.getPath(), 1, 16000, 0, 1000);
        AtomicBoolean finished = new AtomicBoolean();
        resampler.setListener(new AudioResampler.ResampleListener() {
            @Override public void onFinished() { finished.set(true); }
            @Override public void onError() { }
            @Override public void onProgress(float progress) { }
        });
        resampler.prepare();
        resampler.start();
        Await.until("the end", finished::get);
        byte[] pcm = Files.readAllBytes(output.toPath());
        // about a second of mono 16 kHz (the decoder keeps back the stream's last sample)
        assertEquals(32000, pcm.length, 3200);
        // With one channel, channel 0 is the whole stream.
        assertEquals(1000, PcmResamplerTest.frequency(PcmResamplerTest.samples(pcm, 1, 0), 16000), 3);
    }
}
