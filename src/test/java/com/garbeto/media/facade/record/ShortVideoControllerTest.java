/*
 * Drives ShortVideoController end to end on Robolectric shadows in three flows: a voice-only take
 * from a stubbed microphone through a pass-through AAC encoder into the combined file, the camera
 * preview with filter, beauty, brightness and a side switch, and a duet take whose video end ends
 * the recording. Listener callbacks append tokens to the shared events list, and waitFor polls
 * that list, so each test orders its steps by waiting on tokens such as "start" or "stop:true"
 * rather than on fixed sleeps. tearDown empties the static shadow registries and releases the
 * CameraManager singleton's camera so the next test starts from nothing.
 */
package com.garbeto.media.facade.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.uc.vidchat.Await;
import com.garbeto.media.TimedExtractor;
import com.garbeto.media.camera.CameraManager;
import com.garbeto.media.constant.FilterType;
import com.garbeto.media.shortvideo.math.PcmResamplerTest;
import com.garbeto.media.video.BaseRenderer;
import com.garbeto.media.video.DuetRenderer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

/**
 * Voice recording as the app drives it: microphone PCM through the encoder into a clip, then
 * combined; and the camera preview under the record view (GL draws nothing here).
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoControllerTest {
    /**
     * Eight distinct bytes that the stubbed microphone repeats; 64 back-to-back copies (512 bytes)
     * in the output can only have come from that source.
     */
    private static final byte[] PATTERN = {11, 22, 33, 44, 55, 66, 77, 88};

    /**
     * Copy-on-write because callbacks add tokens from recorder and camera threads while the test
     * thread calls contains on the same list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by onCombineStop on another thread and read only after waitFor("combined") has seen its
     * token, which is added after the assignment.
     */
    private volatile String combinedPath;
    /**
     * Latest time reported by onRecordTimeUpdate, polled until at least 300 ms of voice exists.
     */
    private volatile long recordedMs;

    /**
     * Shadow codec, audio-source and camera-info registries are static and outlive a test, and
     * CameraManager is a singleton, so without this a later test would see stale codecs or a
     * camera still held.
     */
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
        CameraManager.getInstance().releaseCamera();
        ShadowCamera.clearCameraInfo();
        ShadowAudioTrack.resetTest();
    }

    /**
     * Polls the event list for the token and passes the tokens seen so far as Await's message.
     */
    private void waitFor(String event) throws InterruptedException {
        Await.until(event + " in " + events, () -> events.contains(event));
    }

    /**
     * Voice only: no camera info or video codec is registered, so the take rests on the microphone
     * stub and the AAC encoder alone.
     */
    @Test
    public void recordedVoiceReachesTheCombinedFile() throws Exception {
        // A pass-through "AAC encoder": its output bytes are the PCM it was given.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // Each read restarts the pattern at index 0 of the buffer, and the 5 ms sleep paces reads
        // so the recorded time advances like a real microphone instead of spinning.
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
        // First flag off and second on; the only codec registered here is the AAC encoder.
        controller.setNeedVideoAudio(false, true);
        controller.setListener(listener());
        controller.startRecord();
        waitFor("start");
        Await.until("300 ms recorded", () -> recordedMs >= 300);
        controller.stopRecord();
        // The listener maps onRecordStop(true) to this token; onRecordStop(false) would yield
        // "stop:false" and never satisfy the wait.
        waitFor("stop:true");
        // One start/stop pair gives exactly one clip to combine.
        assertEquals(1, controller.getCurrentVideoClips().size());

        controller.combine();
        waitFor("combined");
        assertNotNull(combinedPath);
        byte[] written = Files.readAllBytes(new File(combinedPath).toPath());
        // run counts consecutive pattern copies: on a match i skips a whole pattern (the += 7 plus
        // the loop's ++), on a mismatch run resets and the scan moves one byte. With the pattern
        // starting at byte 100, matches land at 100, 108, 116 and so on, and run reaches 64 at
        // byte 604.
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

    @Test
    public void cameraPreviewTakesFiltersBeautyAndBrightnessAndSwitchesSides() throws Exception {
        // Camera 0 is registered as back-facing and camera 1 as front-facing, so the opened id
        // shows which side was chosen.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        Context context = RuntimeEnvironment.getApplication();
        ShortVideoController controller = new ShortVideoController(context);
        CameraConfiguration configuration = CameraConfiguration.createDefault();
        // Asking for the back side makes id 0 the expected first open, checked after the open
        // event.
        configuration.facing = CameraConfiguration.Facing.BACK;
        controller.setCameraConfiguration(configuration);
        controller.setCameraListener(new CameraListener() {
            @Override public void onOpenSuccess() { events.add("open"); }
            @Override public void onOpenFail(int error) { events.add("openFail:" + error); }
            @Override public void onCameraChange() { events.add("change"); }
        });
        // Starts at -1, a value no luma fill gives, so a listener that never fired cannot pass the
        // check.
        AtomicInteger brightness = new AtomicInteger(-1);
        controller.setBrightnessListener(0, brightness::set);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RenderCameraView view = new RenderCameraView(activity);
        activity.setContentView(view);
        controller.setRenderCameraView(view);
        BaseRenderer renderer = view.getRenderer();
        // what the GL thread does once the view's surface exists
        renderer.onSurfaceCreated(null, null);
        // A 720x1280 portrait surface; the camera is expected to open after these calls, hence the
        // wait for "open".
        renderer.onSurfaceChanged(null, 720, 1280);
        waitFor("open");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Takes the camera the singleton holds now, so the preview frames go through the
        // controller's own callback.
        Camera back = CameraManager.getInstance().getCamera().camera;
        shadowOf(back).invokePreviewCallback(frame(back, 200)); // the first frame only starts the clock
        // Every byte is 200, so the luma the listener reports for this second frame must be 200.
        shadowOf(back).invokePreviewCallback(frame(back, 200));
        assertEquals(200, brightness.get());

        // With a chosen filter the renderer holds a lookup and the beauty filter's own lookup
        // stays off; resetting to NONE clears the lookup and turns beauty's on.
        controller.setFilterType(FilterType.GIRL);
        controller.setBeauty(true);
        assertNotNull(renderer.lookup);
        assertTrue(renderer.beautyOn);
        assertFalse("a chosen filter keeps its own lookup", renderer.beautyFilter.lookupEnabled);
        // Draws once with a null GL to run the draw path while both a filter and beauty are set.
        renderer.onDrawFrame(null);
        controller.setFilterType(FilterType.NONE);
        assertNull(renderer.lookup);
        assertTrue("beauty falls back to its lookup", renderer.beautyFilter.lookupEnabled);

        // The switch must release the back camera, open id 1, report front-facing and mirror the
        // preview.
        controller.switchCamera();
        waitFor("change");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(controller.facingFront());
        assertTrue("the front camera is shown mirrored", renderer.mirror);
        Camera front = CameraManager.getInstance().getCamera().camera;
        // The same two-frame sequence on the new camera, with luma 40, proves the brightness
        // callback moved across the switch.
        shadowOf(front).invokePreviewCallback(frame(front, 40));
        shadowOf(front).invokePreviewCallback(frame(front, 40));
        assertEquals(40, brightness.get());

        // Pausing must release the open camera, not only stop the preview.
        controller.onPause();
        assertTrue(shadowOf(front).isReleased());
        controller.release();
    }

    @Test
    @Config(shadows = TimedExtractor.class)
    public void aDuetVideoPlaysWhileRecordingAndItsEndEndsTheTake() throws Exception {
        // A single camera with default info at id 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        // An AVC encoder that takes surface input at 720x1280, so a video encoder is found for the
        // take.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc-encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        // One pass-through config shared by the audio decoder and both encoders, so bytes leave
        // each codec as they came in.
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        // the duet's decoder holds its second frame until the first one has reached the screen, and
        // the frames of the take until its whole sound was heard: the player ends at the video's
        // end and pauses the sound there, and a frame waits on the sound's clock only once, so a
        // sound that lags is cut
        CountDownLatch shown = new CountDownLatch(1);
        CountDownLatch played = new CountDownLatch(1);
        AtomicInteger frames = new AtomicInteger();
        // Frame 1 passes at once, frame 2 blocks on shown, frame 3 and later block on played; the
        // latches set the order in which the duet may advance.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            int frame = frames.incrementAndGet();
            try {
                if (frame == 2) {
                    shown.await();
                } else if (frame > 2) {
                    played.await();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.put(in);
        }));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        // 11025 mono samples at 44100 Hz, a quarter second of tone for the duet's sound.
        byte[] tone = PcmResamplerTest.sine(440, 44100, 11025, 1, 0.5);
        String duet = TimedExtractor.clip("duet.mp4", 5 * TimedExtractor.SAMPLE, tone);
        // Collects what the audio track plays; writes come from the player's thread, so every read
        // locks on it.
        ByteArrayOutputStream heard = TimedExtractor.heard();
        // 64x64 with no rotation, read by the duet side when sizing its video.
        ShadowMediaMetadataRetriever.addMetadata(duet, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(duet, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(duet, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");

        Context context = RuntimeEnvironment.getApplication();
        ShortVideoController controller = new ShortVideoController(context);
        // One minute is far longer than the duet clip, so "max" can only come from the duet's end
        // and not from the time limit.
        controller.setMaxTime(60000);
        controller.setListener(listener());
        controller.setCameraListener(new CameraListener() {
            @Override public void onOpenSuccess() { events.add("open"); }
            @Override public void onOpenFail(int error) { events.add("openFail:" + error); }
            @Override public void onCameraChange() { }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Duet mode makes the view's renderer a DuetRenderer, which the cast below relies on.
        RenderCameraView view = new RenderCameraView(activity, RecordMode.DUET);
        activity.setContentView(view);
        controller.setRenderCameraView(view);
        controller.setDuetVideoSource(duet);
        BaseRenderer renderer = view.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        waitFor("open");
        // the duet's first frame reaches its surface, as the host tells it: the player holds there
        // until the take starts, then plays its sound
        Await.until("the duet's first frame", () -> frames.get() == 2);
        // postEventFromNative is how SurfaceTexture reports a new frame; calling it with a weak
        // reference to the duet's texture mimics that report, and idling the main looper runs the
        // listener it posts.
        SurfaceTexture duetSurface = ((DuetRenderer) renderer).duetSource.player.surfaceTexture;
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(duetSurface)));
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the frame was reported is decoder frame 2 let through.
        shown.countDown();

        controller.startRecord();
        waitFor("start");
        // Draws on every poll so per-frame renderer work keeps running, and waits until at least
        // the whole tone was heard.
        Await.until("the duet's sound", () -> {
            renderer.onDrawFrame(null);
            synchronized (heard) {
                return heard.size() >= tone.length;
            }
        });
        // Frames 3 and later are released only now, so the video cannot reach its end before its
        // sound has played out.
        played.countDown();
        Await.until("the duet's end", () -> {
            renderer.onDrawFrame(null);
            return events.contains("max");
        });
        assertTrue(controller.reachMax());
        synchronized (heard) {
            // The first tone.length played bytes equal the tone exactly: none of the sound was cut
            // or altered.
            assertArrayEquals(tone, Arrays.copyOf(heard.toByteArray(), tone.length));
        }
        controller.stopRecord();
        controller.release();
    }

    /**
     * Maps each callback to a token or field; reachZero and reachMin are ignored here.
     */
    private ShortVideoListener listener() {
        return new ShortVideoListener() {
            @Override public void onRecordStart() { events.add("start"); }
            @Override public void onRecordStop(boolean isData) { events.add("stop:" + isData); }
            @Override public void onRecordTimeUpdate(long time) { recordedMs = time; }
            @Override public void onCombineStop(String path) { combinedPath = path; events.add("combined"); }
            @Override public void onRecordError(int e) { events.add("error:" + e); }
            @Override public void onCombineError(int e) { events.add("combineError:" + e); }
            @Override public void reachMax() { events.add("max"); }
            @Override public void reachZero() { }
            @Override public void reachMin() { }
        };
    }

    /**
     * NV21 holds a width*height luma plane plus half as many chroma bytes, so a 640x480 preview
     * gives 460800 bytes; the size is read from the camera's parameters so the buffer matches its
     * preview size.
     */
    private static byte[] frame(Camera camera, int luma) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) luma);
        return nv21;
    }
}
