/*
 * Drives CoverFrameView under Robolectric with a pass-through shadow AVC decoder and a registered
 * two-second 1280 x 720 clip. The first test plays the GL thread by calling the renderer's
 * onSurfaceChanged, onFrameAvailable and onDrawFrame by hand. It advances the paused main looper
 * one millisecond on each poll, then checks that three 16 x 9 captures arrive at 0, 1000 and 2000
 * ms and that the seek task is cleared afterwards. The second test lays the view out at 1080 x
 * 1920 and checks the GL view's letterbox size and top margin. Each test quits the view's seek
 * thread at its end.
 */
package com.garbeto.media.facade.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.uc.vidchat.Await;
import com.garbeto.media.shortvideo.cover.shower.CoverRenderer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The cover picker: frames spread over the video are captured one after another. Here the test
 * plays the GL thread (draws) and the decoder's frame arrival; GL reads back no pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverFrameViewTest {
    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void capturesFramesEvenlyOverTheVideo() throws Exception {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        String path = video();
        // The activity is built through setup, so the view set as its content is attached to a
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoverFrameView view = new CoverFrameView(activity);
        activity.setContentView(view);
        view.setDataSource(path);
        CoverRenderer renderer = view.renderer;
        // The GL interface is passed as null; 64 x 36 keeps the clip's 16:9 ratio, since 1280 /
        // 720 = 64 / 36.
        renderer.onSurfaceChanged(null, 64, 36);
        // Reports a decoded frame on the renderer's own surface texture, as the decoder's output
        // would.
        renderer.onFrameAvailable(renderer.surfaceTexture);
        // Waits until the view marks a read of the first shown frame as pending.
        Await.until("the first frame shown", () -> view.frameReadPending);

        List<String> frames = new CopyOnWriteArrayList<>();
        // Asks for three 16 x 9 captures; the callback records index, time and bitmap size, in the
        // order they arrive.
        view.getFrames(0, 3, 16, 9, (bitmap, time, index) ->
                frames.add(index + "@" + time + ":" + bitmap.getWidth() + "x" + bitmap.getHeight()));
        Await.until("three frames", () -> {
            // the next capture is asked for 1 ms later, on the seek thread's (paused) clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            // Each draw lets the renderer handle the frame that the latest seek produced.
            renderer.onDrawFrame(null);
            return frames.size() == 3;
        });
        // The times run from 0 to the clip's 2000 ms end, 1000 ms apart, and the captures arrive
        // in index order.
        assertEquals(Arrays.asList("0@0:16x9", "1@1000:16x9", "2@2000:16x9"), frames);
        // Once the last capture is delivered, the view no longer holds the seek task.
        assertNull("the finished task lets go", view.seekTask);
        view.seekThread.quitSafely();
    }

    @Test
    public void theSurfaceIsLetterboxedToTheVideo() throws Exception {
        // Built on the application context with no activity, so nothing attaches it to a window.
        CoverFrameView view = new CoverFrameView(RuntimeEnvironment.getApplication());
        view.setDataSource(video());
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        // Called by hand because this view is not in a window, so no layout pass would reach it.
        view.onGlobalLayout();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.glView.getLayoutParams();
        assertEquals(1080, params.width);
        // 1080 * 720 / 1280 = 607.5, which is cut to 607.
        assertEquals(607, params.height);
        // The letterbox is centred: (1920 - 607) / 2 = 656.5, which is cut to 656.
        assertEquals(656, params.topMargin);
        view.seekThread.quitSafely();
    }

    /** A 1280 x 720 clip of two seconds. */
    private static String video() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.mp4");
        Files.write(file.toPath(), new byte[]{0});
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        // 2,000,000 microseconds is the clip's two seconds.
        format.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[3000]);
        // The retriever is also given the 1280 x 720 size, matching the track format above.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        return file.getPath();
    }
}
