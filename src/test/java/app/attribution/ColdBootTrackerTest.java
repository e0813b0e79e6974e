/*
 * Checks two things: the cold-boot timing report that ColdBootTracker sends through UTAnalytics,
 * and how PageUtils finds a view's page category. Robolectric's fake clock makes each measured gap
 * exact.
 */
package app.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;

import app.perf.PageUtils;

import com.alibaba.analytics.core.model.LogField;
import com.ut.mini.UTAnalytics;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ColdBootTrackerTest {

    @Test
    public void coldBootReportSendsEachMarkAsTheTimeSinceThePreviousOne() {
        UTAnalytics.sentHits.clear();
        // the marks of a new process, whatever an earlier test's screens marked
        ColdBootTracker.startTimes.clear();
        ColdBootTracker.setLocation("push");
        ColdBootTracker.markTime("app_create");
        // Moving the clock 250 ms and then 350 ms gives app_create 0, splash_show 250 and
        // feed_show 350. Each mark is measured from the one before it, and the first mark has
        // none, so it reports 0.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        ColdBootTracker.markTime("splash_show");
        ShadowSystemClock.advanceBy(Duration.ofMillis(350));
        ColdBootTracker.markTime("feed_show");

        // The long item id 42L comes back in the hit as the string "42".
        ColdBootTracker.reportColdBoot("page_home", "a.b.c", "boot", "reco-1", 42L);

        assertEquals(1, UTAnalytics.sentHits.size());
        Map<String, String> hit = UTAnalytics.sentHits.get(0);
        assertEquals("page_home", hit.get(LogField.PAGE.toString()));
        assertEquals("start_tm", hit.get(LogField.ARG1.toString()));
        assertEquals("a.b.c", hit.get("spm"));
        assertEquals("push", hit.get("location"));
        assertEquals("reco-1", hit.get("reco_id"));
        assertEquals("42", hit.get("item_id"));
        assertEquals("0", hit.get("app_create"));
        assertEquals("250", hit.get("splash_show"));
        assertEquals("350", hit.get("feed_show"));
        // the marks are cleared, so the next report covers only new marks
        assertTrue(ColdBootTracker.startTimes.isEmpty());
        // Reporting also clears the restart flag.
        assertFalse(ColdBootTracker.restart);
    }

    /** A view's page category is its screen's UT page property, also through one theme wrapper; a context without a screen has none. */
    @Test
    public void pageCategoryIsTheScreensPageProperty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the UT page property ev_ct on the activity itself, which is where the lookup reads
        // it.
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(activity, Collections.singletonMap("ev_ct", "feed"));
        assertEquals("feed", PageUtils.getPageCategory(activity));
        // One ContextThemeWrapper around the activity still resolves to the activity's property.
        assertEquals("feed", PageUtils.getPageCategory(new ContextThemeWrapper(activity, 0)));
        assertNull(PageUtils.getPageCategory(activity.getApplication()));
    }
}
