package app.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.config2.DynamicConfig;
import app.ui.binding.DebugFragmentBinding;
import com.uc.vidchat.business.debug.DebugActivity;
import com.uc.vidchat.business.debug.DebugFragment;
import com.uc.vidchat.business.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debug screen opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    /** Job 14: "Go" opens the typed URL in the reader; the JS debug page comes from its setting. */
    @Test
    public void goOpensTheTypedUrlAndTheDebugPageComesFromItsSetting() {
        DynamicConfig.Companion.set("debug_page_url", "http://127.0.0.1:1/debug/");
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DebugFragment fragment = null;
        for (Fragment candidate : activity.getSupportFragmentManager().getFragments()) {
            if (candidate instanceof DebugFragment) {
                fragment = (DebugFragment) candidate;
            }
        }
        DebugFragmentBinding binding = DebugFragment.getBinding(fragment);

        binding.inputText.setText("http://page.test/typed");
        binding.go.performClick();
        Intent typed = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals("http://page.test/typed", typed.getStringExtra("PAGE_URL"));

        binding.goJSDebugPage.performClick();
        Intent debugPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), debugPage.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/debug/", debugPage.getStringExtra("PAGE_URL"));
    }
}
