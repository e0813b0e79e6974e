/*
 * Checks PermissionChecker's prompt for camera, microphone and storage on a Robolectric activity.
 * checkPermission returns false while anything is missing, then either requests the missing
 * permissions at once or, when a rationale is flagged, shows a dialog whose positive button makes
 * the request. onRequestPermissionsResult shows a toast when any result is a denial, and once
 * everything is granted checkPermission returns true.
 */
package com.garbeto.media.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera, microphone and storage prompt before recording. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    /**
     * Camera is granted beforehand, so the request must list only microphone and storage, in that
     * order.
     */
    @Test
    public void asksForWhatIsMissingAndTellsOfADenial() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        PermissionChecker checker = new PermissionChecker(activity);

        assertFalse(checker.checkPermission());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);

        // One grant and one denial is enough for the denial toast.
        checker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("some permissions denied", ShadowToast.getTextOfLatestToast());

        // With all three granted the check passes.
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(checker.checkPermission());
    }

    /**
     * Storage is granted and camera is flagged for a rationale, so the missing pair is camera and
     * microphone.
     */
    @Test
    public void aRationaleComesFirstAndOkAsks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionChecker checker = new PermissionChecker(activity);

        assertFalse(checker.checkPermission());
        // No request yet: the dialog comes before any system prompt.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("You need to grant access to CAMERA, MICROPHONE", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
