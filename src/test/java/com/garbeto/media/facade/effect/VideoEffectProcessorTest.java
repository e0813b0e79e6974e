package com.garbeto.media.facade.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.garbeto.media.facade.MetaDataBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no effect chosen the video is copied with the engine's metadata added. */
@RunWith(RobolectricTestRunner.class)
public class VideoEffectProcessorTest {
    @Test
    public void plainCopyCarriesTheMetadata() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "clip.mp4");
        byte[] video = new byte[1000];
        Arrays.fill(video, (byte) 3);
        Files.write(source.toPath(), video);
        File dest = new File(dir, "out.mp4");
        MetaDataBuilder.getInstance().putInGroup("base", "srf-sup", "1");

        VideoEffectProcessor processor = new VideoEffectProcessor(RuntimeEnvironment.getApplication());
        processor.setSourcePath(source.getPath());
        processor.setDestPath(dest.getPath());
        final String[] finished = new String[1];
        processor.setListener(new VideoEffectProcessor.EffectProcessorListener() {
            @Override public void onStart() { }
            @Override public void onProgress(int progress) { }
            @Override public void onFinished(String uri) { finished[0] = uri; }
            @Override public void onError() { }
            @Override public void onInterrupted() { }
        });
        processor.process();

        assertEquals(dest.getPath(), finished[0]);
        byte[] out = Files.readAllBytes(dest.toPath());
        assertArrayEquals(video, Arrays.copyOf(out, video.length));
        // then a 'udta' box holding a 'desc' box with the Base64 JSON
        assertEquals("udta", new String(out, video.length + 4, 4, StandardCharsets.US_ASCII));
        assertEquals("desc", new String(out, video.length + 12, 4, StandardCharsets.US_ASCII));
        String text = new String(out, video.length + 16, out.length - video.length - 16, StandardCharsets.UTF_8);
        JSONObject json = new JSONObject(new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("1", json.getJSONObject("base").getString("srf-sup"));
    }
}
