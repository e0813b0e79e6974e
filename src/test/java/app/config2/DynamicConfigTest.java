/*
 * Checks that values stored as text through set() are read back by typed get() calls as int, long,
 * boolean or the text itself, and that keys left unset give the default passed in.
 */
package app.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicConfigTest {
    /** CMS common_params arrive as strings through set(); numeric readers must still see them. */
    @Test
    public void valuesSetAsTextAreReadBackAsNumbersAndFlags() {
        DynamicConfig.Companion.set("push_show_limit", "7");
        DynamicConfig.Companion.set("push_poll_msg_interval", "120");
        DynamicConfig.Companion.set("enable_share_short_link", "true");

        // "7" comes back as 7, not as the default 10.
        assertEquals(7, DynamicConfig.Companion.get("push_show_limit", 10));
        assertEquals(120L, DynamicConfig.Companion.get("push_poll_msg_interval", 15L));
        assertTrue(DynamicConfig.get("enable_share_short_link", false));
        assertEquals("7", DynamicConfig.get("push_show_limit", "x"));
        // These keys are not set in this test, so the defaults come back.
        assertEquals(5, DynamicConfig.Companion.get("push_notification_limit", 5));
        assertEquals(30L, DynamicConfig.Companion.get("push_broadcast_trigger_interval", 30L));
    }
}
