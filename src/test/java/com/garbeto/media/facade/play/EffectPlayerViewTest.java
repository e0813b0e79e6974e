package com.garbeto.media.facade.play;

import static org.junit.Assert.assertFalse;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;

import com.garbeto.media.Await;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** The effect editor's player: built once it has a surface and a source, played to the end, started again (GL draws nothing here). */
@RunWith(RobolectricTestRunner.class)
public class EffectPlayerViewTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void playsTheClipToTheEnd() throws Exception {
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.mp4");
        Files.write(file.toPath(), new byte[]{0});
        DataSource source = DataSource.toDataSource(file.getPath());
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        video.setLong(MediaFormat.KEY_DURATION, 250000L);
        ShadowMediaExtractor.addTrack(source, video, new byte[4096]);
        MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, 250000L);
        // its sound isn't checked: the player starts the audio on the first picture the GL surface shows,
        // and no picture reaches a surface here
        ShadowMediaExtractor.addTrack(source, audio, new byte[22050]);

        EffectPlayerView view = new EffectPlayerView(RuntimeEnvironment.getApplication());
        view.setOnPreparedListener(() -> events.add("prepared"));
        view.setOnErrorListener(code -> events.add("error:" + code));
        view.setOnCompletionListener(() -> events.add("complete"));
        view.setDataSource(file.getPath());
        view.surfaceTextureListener.onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 64);
        // the view tells of its source read, the player of its decoding started; with no picture
        // reaching a surface here, nothing holds the decoding at the first frame, so the clip runs out
        Await.until("the decoding started", () -> Collections.frequency(events, "prepared") == 2);
        Await.until("the clip run out", () -> view.playState == 6);
        view.start();
        Await.until("the clip played again to its end", () -> Collections.frequency(events, "complete") == 2);
        assertFalse(events.toString(), events.stream().anyMatch(event -> event.startsWith("error")));
        view.stop2();
    }
}
