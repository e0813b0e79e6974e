package com.garbeto.media.facade.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

/** Voice recording as the app drives it: microphone PCM through the encoder into a clip, then combined. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoControllerTest {
    private static final byte[] PATTERN = {11, 22, 33, 44, 55, 66, 77, 88};

    private final List<String> events = new ArrayList<>();
    private String combinedPath;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
    }

    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no " + event + " in " + events, events.contains(event));
    }

    @Test
    public void recordedVoiceReachesTheCombinedFile() throws Exception {
        // A pass-through "AAC encoder": its output bytes are the PCM it was given.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = PATTERN[i % PATTERN.length];
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        ShortVideoController controller = new ShortVideoController(context);
        controller.setNeedVideoAudio(false, true);
        controller.setListener(new ShortVideoListener() {
            @Override public void onRecordStart() { events.add("start"); }
            @Override public void onRecordStop(boolean isData) { events.add("stop:" + isData); }
            @Override public void onRecordTimeUpdate(long time) { }
            @Override public void onCombineStop(String path) { combinedPath = path; events.add("combined"); }
            @Override public void onRecordError(int e) { events.add("error:" + e); }
            @Override public void onCombineError(int e) { events.add("combineError:" + e); }
            @Override public void reachMax() { }
            @Override public void reachZero() { }
            @Override public void reachMin() { }
        });

        controller.startRecord();
        waitFor("start");
        Thread.sleep(300);
        controller.stopRecord();
        waitFor("stop:true");
        assertEquals(1, controller.getCurrentVideoClips().size());

        controller.combine();
        waitFor("combined");
        assertNotNull(combinedPath);
        byte[] written = Files.readAllBytes(new File(combinedPath).toPath());
        int run = 0;
        for (int i = 0; i + PATTERN.length <= written.length && run < 64; i++) {
            boolean match = true;
            for (int j = 0; j < PATTERN.length; j++) {
                if (written[i + j] != PATTERN[j]) {
                    match = false;
                    break;
                }
            }
            run = match ? run + 1 : 0;
            if (match) {
                i += PATTERN.length - 1;
            }
        }
        assertTrue("the microphone's bytes are in the combined file", run >= 64);
        controller.release();
    }
}
