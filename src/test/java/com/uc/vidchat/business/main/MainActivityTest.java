package com.uc.vidchat.business.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uc.vidchat.business.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public final FeedServer server = new FeedServer();

    /** Job 6: the two tabs, the page feed first. */
    @Test
    public void twoTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MAIN paths " + server.paths);
        assertEquals(2, activity.binding.pager.getAdapter().getCount());
    }
}
