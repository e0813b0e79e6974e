/*
 * Checks how permission results are stored as text under each PermissionItem's key, and how the
 * preference helpers treat missing and blank keys. updatePermissionState combines the activity's
 * grant state with whether the item was marked as requested. The same denial is therefore stored
 * differently before and after markPermissionRequested.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.packages.CommonUtils;
import app.prefs2.AppPreferences;
import app.prefs3.AppPrefs;

/** Permission state kept under each item's key in the app preferences. */
@RunWith(RobolectricTestRunner.class)
public class PermissionStateTest {

    /**
     * Reads the value stored for an item, which the tests compare with PermissionGrant values.
     */
    private static String state(PermissionItem item) {
        return AppPreferences.getString(item.getPermStateKey());
    }

    @Test
    public void stateIsStoredUnderTheItemKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants every permission the item lists, so the state read back is a grant.
        shadowOf(activity).grantPermissions(PermissionItem.CAMERA.getPermissions());
        CommonUtils.updatePermissionState(PermissionItem.CAMERA, activity);
        assertEquals(PermissionGrant.GRANT.value(), state(PermissionItem.CAMERA));

        // Denied before it was ever asked for: denied this time.
        shadowOf(activity).denyPermissions(PermissionItem.MICROPHONE.getPermissions());
        CommonUtils.updatePermissionState(PermissionItem.MICROPHONE, activity);
        assertEquals(PermissionGrant.DENY_THIS_TIME.value(), state(PermissionItem.MICROPHONE));
        // isMicrophoneDenied is true for a one-time denial but false once the state is denied for
        // ever, as the later assertion shows.
        assertTrue(CommonUtils.isMicrophoneDenied(activity));

        // Denied after being asked, with no rationale to show any more: denied for ever.
        CommonUtils.markPermissionRequested(PermissionItem.MICROPHONE);
        CommonUtils.updatePermissionState(PermissionItem.MICROPHONE, activity);
        assertEquals(PermissionGrant.DENY_FOREVER.value(), state(PermissionItem.MICROPHONE));
        // The camera value is untouched, since each item has its own key.
        assertEquals(PermissionGrant.GRANT.value(), state(PermissionItem.CAMERA));
        assertFalse(CommonUtils.isMicrophoneDenied(activity));
    }

    @Test
    public void preferencesRoundTripByKeyAndSkipBlankKeys() {
        AppPreferences.Companion.putLong("last", 42L);
        assertEquals(42L, AppPreferences.Companion.getLong("last", 0L));
        // A missing key yields the default passed in.
        assertEquals(7L, AppPreferences.Companion.getLong("missing", 7L));
        // A blank key is skipped on write, so reading it gives the empty string and the default
        // variant gives its default.
        AppPreferences.Companion.putStringWithCommit(" ", "x", true);
        assertEquals("", AppPreferences.getString(" "));
        assertEquals("d", AppPreferences.getStringOrDefault(" ", "d"));

        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.INSTANCE.putLong(app, "count", 4L);
        assertEquals(4L, AppPrefs.INSTANCE.getLong(app, "count", 0L));
        // For a missing key this call returns 0, neither of the two values passed.
        assertEquals(0, AppPrefs.getIntDefault(AppPrefs.INSTANCE, app, "none", 9, 4));
    }
}
