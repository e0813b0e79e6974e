/*
 * Checks tap to focus under Robolectric. A shadow camera that allows one focus area and one
 * metering area is opened through CameraInitializer, and a FocusPieView is laid out inside a 1000
 * x 2000 preview. A tap is then checked three ways: the ring's position, the camera's focus
 * rectangle and the camera's metering rectangle. Next, AutoFocusHelper is started on the same
 * camera, and the shadow's auto-focus callback is fired by hand so the order of the listener's
 * events can be checked. tearDown releases the camera and clears the shadow camera info, so each
 * test begins with no camera.
 */
package com.garbeto.media.camera.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;

import com.garbeto.media.camera.CameraInitializer;
import com.garbeto.media.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Tap to focus: the ring moves to the touch, the camera meters there, auto focus reports back. */
@RunWith(RobolectricTestRunner.class)
public class FocusPieViewTest {
    @After
    public void tearDown() {
        CameraManager.getInstance().releaseCamera();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void aTapMetersTheCameraThereAndAutoFocusAnswers() throws Exception {
        // Camera 0 is registered before initialize so that there is a camera for it to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraInitializer.initialize(RuntimeEnvironment.getApplication());
        Camera camera = CameraManager.getInstance().getCamera().camera;
        Camera.Parameters parameters = camera.getParameters();
        // Both maximums are raised to one before setParameters, and the assertions below read
        // index 0 of each area list.
        shadowOf(parameters).setMaxNumFocusAreas(1);
        shadowOf(parameters).setMaxNumMeteringAreas(1);
        camera.setParameters(parameters);

        FrameLayout preview = new FrameLayout(RuntimeEnvironment.getApplication());
        FocusPieView ring = new FocusPieView(RuntimeEnvironment.getApplication());
        // The ring is 100 x 100, so its half size of 50 is the offset seen in the position checks.
        preview.addView(ring, new FrameLayout.LayoutParams(100, 100));
        preview.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // Measure and layout give the preview the 1000 x 2000 size that focusAt maps the tap
        // against.
        preview.layout(0, 0, 1000, 2000);

        ring.focusAt(750, 500);
        // The ring is centred on the tap: 750 - 50 = 700 and 500 - 50 = 450.
        assertEquals(700f, ring.getX(), 0f);
        assertEquals(450f, ring.getY(), 0f);
        // (750, 500) of a 1000 x 2000 view is (500, -500) on the camera's -1000..1000 grid
        assertEquals(new Rect(400, -600, 600, -400), camera.getParameters().getFocusAreas().get(0).rect);
        ring.exposureCenter();
        // exposureCenter meters the same 200-unit square, but around the grid's centre (0, 0)
        // rather than the tap.
        assertEquals(new Rect(-100, -100, 100, 100), camera.getParameters().getMeteringAreas().get(0).rect);

        List<String> events = new ArrayList<>();
        AutoFocusHelper helper = new AutoFocusHelper();
        helper.setFocusListener(new AutoFocusHelper.FocusListener() {
            @Override public void onFocusStart() { events.add("start"); }
            @Override public void onFocusComplete(boolean success) { events.add("done:" + success); }
        });
        // startFocus must both report onFocusStart and ask the shadow camera to auto focus.
        helper.startFocus();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        // "start" comes first, and the failure passed to the callback arrives as done:false.
        assertEquals(List.of("start", "done:false"), events);
    }
}
