package com.uc.vidchat.business.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.uc.vidchat.business.FeedServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @Rule public final FeedServer server = new FeedServer();

    /** Job 4: the detail page opened with ITEM_ID shows that item from its details. */
    @Test
    public void showsTheItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("ITEM_ID", "42");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.feedAdapter.getData().size());
        assertEquals(42L, activity.feedAdapter.getData().get(0).getItemId());
        assertTrue(server.find("GET /api/v1/vulcano/video/details?ids=42") != null);
    }

    /** Without ITEM_ID the page finishes. */
    @Test
    public void finishesWithoutItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
