/*
 * Checks VideoEffectProcessor's pass-through path, used when no effect is set. The first test
 * processes a 1000-byte source and expects onFinished with the destination path. It also expects
 * the destination to start with the source bytes, followed by a udta box holding a desc box whose
 * payload is the MetaDataBuilder contents as Base64 JSON. The second test places a folder where
 * the output goes and replaces ReporterProvider's reporter with a lambda that records what it is
 * given. It then expects the source bytes alone at that path, plus an add_metadata report. Both
 * MetaDataBuilder and ReporterProvider are shared singletons.
 */
package com.garbeto.media.facade.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.facade.report.ReporterProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no effect chosen the video is copied with the engine's metadata added (or plainly, reported). */
@RunWith(RobolectricTestRunner.class)
public class VideoEffectProcessorTest {
    @Test
    public void plainCopyCarriesTheMetadata() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "clip.mp4");
        byte[] video = new byte[1000];
        // A single fill byte makes the 1000-byte prefix easy to compare with the source.
        Arrays.fill(video, (byte) 3);
        Files.write(source.toPath(), video);
        File dest = new File(dir, "out.mp4");
        // The group is set before process, so the written JSON holds {"base":{"srf-sup":"1"}}.
        MetaDataBuilder.getInstance().putInGroup("base", "srf-sup", "1");

        VideoEffectProcessor processor = new VideoEffectProcessor(RuntimeEnvironment.getApplication());
        processor.setSourcePath(source.getPath());
        processor.setDestPath(dest.getPath());
        // A one-element array lets the anonymous listener hand the finished path back to the test.
        final String[] finished = new String[1];
        processor.setListener(new VideoEffectProcessor.EffectProcessorListener() {
            @Override public void onStart() { }
            @Override public void onProgress(int progress) { }
            @Override public void onFinished(String uri) { finished[0] = uri; }
            @Override public void onError() { }
            @Override public void onInterrupted() { }
        });
        // The assertions follow immediately, so process must have written the file and called
        // onFinished before it returns.
        processor.process();

        assertEquals(dest.getPath(), finished[0]);
        byte[] out = Files.readAllBytes(dest.toPath());
        assertArrayEquals(video, Arrays.copyOf(out, video.length));
        // then a 'udta' box holding a 'desc' box with the Base64 JSON
        assertEquals("udta", new String(out, video.length + 4, 4, StandardCharsets.US_ASCII));
        assertEquals("desc", new String(out, video.length + 12, 4, StandardCharsets.US_ASCII));
        // Everything from byte 1016 to the end is taken as the Base64 text, so nothing may follow
        // the desc payload.
        String text = new String(out, video.length + 16, out.length - video.length - 16, StandardCharsets.UTF_8);
        JSONObject json = new JSONObject(new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("1", json.getJSONObject("base").getString("srf-sup"));
    }

    @Test
    public void aFailedMetadataWriteLeavesAPlainCopyAndIsReported() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "clip2.mp4");
        byte[] video = {1, 2, 3, 4, 5};
        Files.write(source.toPath(), video);
        File dest = new File(dir, "busy");
        assertTrue(dest.mkdir()); // a folder stands where the output goes: the metadata writer can't open it
        List<Object> reported = new ArrayList<>();
        // The reporter gets an event name and varargs parameters; only the first two parameters
        // are kept, so the call must pass at least two.
        ReporterProvider.getInstance().reporter = (event, parameters) -> {
            reported.add(event);
            reported.addAll(Arrays.asList(parameters).subList(0, 2));
        };
        try {
            VideoEffectProcessor processor = new VideoEffectProcessor(RuntimeEnvironment.getApplication());
            processor.setSourcePath(source.getPath());
            processor.setDestPath(dest.getPath());
            processor.process();
        } finally {
            // Reset in finally, so a failing process does not leave this lambda in the shared
            // singleton for later tests.
            ReporterProvider.getInstance().reporter = null;
        }
        // The path that held a folder now reads back as exactly the five source bytes.
        assertArrayEquals(video, Files.readAllBytes(dest.toPath()));
        // The event name comes first, then the first two parameters, in that order.
        assertEquals(Arrays.asList("garbeto_sdk", "action", "add_metadata"), reported);
    }
}
