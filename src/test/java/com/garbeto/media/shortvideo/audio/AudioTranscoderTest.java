/*
 * Feeds a stereo AAC track through AudioTranscoder with pass-through codecs and reads back the
 * ADTS file it writes. The file is walked frame by frame: each must start with the 0xFF 0xF1
 * header bytes, and the payloads joined in order must equal the source track byte for byte, with
 * nothing lost or added.
 */
package com.garbeto.media.shortvideo.audio;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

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

/** Any audio track to an AAC ADTS file: every frame gets its header, the payload follows. */
@RunWith(RobolectricTestRunner.class)
public class AudioTranscoderTest {
    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void trackBecomesAdtsFrames() throws Exception {
        // 1024-byte buffers split the 8000-byte track across many codec buffers, so the output has
        // many ADTS frames.
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String input = new File(dir, "in.m4a").getPath();
        Files.write(new File(input).toPath(), new byte[]{0});
        byte[] track = new byte[8000];
        for (int i = 0; i < track.length; i++) {
            // i*7 wraps modulo 256, giving bytes that shift every step, so a dropped or reordered
            // byte fails the comparison.
            track[i] = (byte) (i * 7);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input), format, track);
        File output = new File(dir, "out.aac");
        AudioTranscoder transcoder = new AudioTranscoder(input, output.getPath());
        AtomicBoolean finished = new AtomicBoolean();
        transcoder.setListener(new AudioTranscoder.AudioTranscodeListener() {
            @Override public void onFinished() { finished.set(true); }
            @Override public void onInterrupted() { }
        });
        // prepare must report NO_ERROR before start is called.
        assertEquals(AudioTranscoder.NO_ERROR, transcoder.prepare());
        transcoder.start();
        Await.until("the end", finished::get);
        byte[] adts = Files.readAllBytes(output.toPath());
        int offset = 0, payload = 0;
        while (offset < adts.length) {
            // 0xFF then 0xF1 is the ADTS sync word with the MPEG-4 and no-CRC bits, so each header
            // is 7 bytes long.
            assertEquals(0xFF, adts[offset] & 0xFF);
            assertEquals(0xF1, adts[offset + 1] & 0xFF);
            int frameLength = ((adts[offset + 3] & 3) << 11) | ((adts[offset + 4] & 0xFF) << 3) | ((adts[offset + 5] & 0xFF) >> 5);
            // payload indexes the source track across frames, so the frames together must replay
            // it in order.
            for (int i = offset + 7; i < offset + frameLength; i++) {
                assertEquals(track[payload++], adts[i]);
            }
            offset += frameLength;
        }
        // Every source byte was written exactly once.
        assertEquals(track.length, payload);
    }
}
