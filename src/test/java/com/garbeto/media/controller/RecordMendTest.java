/*
 * Three Robolectric tests on the recording path. The first registers a pass-through shadow AVC
 * encoder and records through VideoController with a BaseRenderer attached. It then pushes one
 * RGBA frame straight into the renderer's encoder and waits for encoded output. The second points
 * Mp4Processor at a clip inside a folder that was never created and expects exactly one onError.
 * The third sends RecordController a start, a stop and a release, then waits for its stream thread
 * and expects exactly one onStop. tearDown clears the registered codecs so encoders do not carry
 * over between tests.
 */
package com.garbeto.media.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.HandlerThread;
import android.os.Looper;

import com.uc.vidchat.Await;
import com.garbeto.media.processor.IProcessor;
import com.garbeto.media.processor.Mp4Processor;
import com.garbeto.media.video.BaseRenderer;
import com.garbeto.media.video.VideoEncoder;
import com.garbeto.media.video.VideoEncoderListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Recording on a device whose H.264 encoder takes no input surface, and a clip file that cannot
 * be opened, and a stop followed at once by release.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordMendTest {

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void withoutSurfaceInputTheRendererFeedsABufferEncoder() throws Exception {
        // A pass-through "H.264 encoder" that lists no surface input: the codec list is empty.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        Context context = RuntimeEnvironment.getApplication();
        // The renderer is attached before recording starts, and the encoder checked below is the
        // one the renderer holds after startVideoRecording.
        BaseRenderer renderer = new BaseRenderer(new GLSurfaceView(context));
        VideoController controller = new VideoController(context);
        controller.setRenderer(renderer);
        // A thread-safe list, because Await reads it while the encoder's output callback may add
        // to it from another thread.
        List<Integer> encoded = new CopyOnWriteArrayList<>();
        controller.setEncodedDataListener(new VideoEncoderListener() {
            @Override
            public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
                encoded.add(bufferInfo.size);
            }

            @Override
            public void onOutputFormatChanged(MediaFormat mediaFormat) {
            }
        });
        controller.startVideoRecording();

        VideoEncoder encoder = renderer.videoRecorder;
        assertNotNull("the renderer has an encoder to read frames into", encoder);
        // What the renderer's frame reader does with each drawn frame.
        encoder.start();
        // One 16 x 16 RGBA frame is 16 * 16 * 4 = 1024 bytes, which fits the codec's 4096-byte
        // buffers.
        encoder.queueFrame(new byte[16 * 16 * 4], 16, 16);
        Await.until("an encoded frame", () -> !encoded.isEmpty());
        // The pass-through codec copies its input unchanged, so the output size is what queueFrame
        // fed it: 16 * 16 * 3 / 2 = 384 bytes, a 4:2:0 frame rather than the 1024 RGBA bytes.
        assertEquals(16 * 16 * 3 / 2, (int) encoded.get(0));
        controller.stopVideoRecording();
    }

    @Test
    public void aClipFileThatCannotBeOpenedIsReported() {
        Mp4Processor processor = new Mp4Processor();
        // The "missing" folder is never created, so the clip path beneath it cannot be opened.
        File missingDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing");
        processor.setFilePath(new File(missingDir, "clip.mp4").getPath());
        AtomicInteger errors = new AtomicInteger();
        processor.setUpdateListener(new Mp4Processor.UpdateListener() {
            @Override
            public void onProgress(long progress) {
            }

            // Counted so the test can require exactly one report.
            public void onError() {
                errors.incrementAndGet();
            }
        });
        processor.setNeedVideoAudio(false, true);
        processor.start();
        // The count is checked right after this call returns with no waiting, so the failed open
        // must be reported on this thread before the call returns.
        processor.onAudioFormatChange(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        assertEquals(1, errors.get());
        processor.stop();
    }

    @Test
    public void aStopRequestedBeforeReleaseIsStillReported() throws Exception {
        RecordController controller = new RecordController(
                new VideoController(RuntimeEnvironment.getApplication()), new AudioController());
        controller.setNeedVideoAudio(false, false);
        // A dynamic proxy stands in for the processor and returns null from every call.
        controller.setProcessor((IProcessor) Proxy.newProxyInstance(IProcessor.class.getClassLoader(),
                new Class<?>[]{IProcessor.class}, (proxy, method, args) -> null));
        AtomicInteger stops = new AtomicInteger();
        controller.setRecordListener(new SimpleRecordListener() {
            @Override
            public void onStop() {
                stops.incrementAndGet();
            }
        });
        // The thread is captured before any request so the test can join it after release.
        HandlerThread streamThread = controller.streamThread;
        controller.requestStart();
        // What Recorder.stopRecording and release send, in the order ShortVideoController.release calls them.
        controller.requestStop();
        controller.requestRelease();
        // Waits up to 10 seconds for the stream thread to end after the release request; if it has
        // not ended by then, the assertion below decides the outcome.
        streamThread.join(10_000);
        // Runs whatever the controller posted to the paused main looper, so a stop report
        // delivered there is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one: the stop requested before release is reported, and release adds no second
        // report.
        assertEquals(1, stops.get());
    }
}
