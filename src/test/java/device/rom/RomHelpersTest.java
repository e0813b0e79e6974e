/*
 * Covers two helpers. setStatusBarDarkMode toggles only the light-status-bar bit of the decor
 * view's system UI flags. getDateFormat returns one shared SimpleDateFormat per pattern on the
 * main thread, but a separate instance on any other thread.
 */
package device.rom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The status-bar mode and the date formats the notifications use. */
@RunWith(RobolectricTestRunner.class)
public class RomHelpersTest {

    @Test
    public void darkModeSetsAndClearsTheLightStatusBarFlag() {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        StatusBarUtils.setStatusBarDarkMode(window, true);
        // Masking with the flag ignores every other system UI bit the window may carry.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtils.setStatusBarDarkMode(window, false);
        assertEquals(0, window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void dateFormatsAreSharedOnTheMainThreadOnly() throws Exception {
        SimpleDateFormat main = DateFormats.getDateFormat("HH:mm");
        assertSame(main, DateFormats.getDateFormat("HH:mm"));
        AtomicReference<SimpleDateFormat> other = new AtomicReference<>();
        // A plain Java thread, not the main thread the test body runs on, so the helper has to
        // hand it a different instance.
        Thread worker = new Thread(() -> other.set(DateFormats.getDateFormat("HH:mm")));
        worker.start();
        worker.join();
        assertNotSame(main, other.get());
    }
}
