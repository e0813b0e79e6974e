/*
 * Asks the user for camera, microphone and external-storage write access from an Activity on
 * Android 6.0 and later. checkPermission collects the permissions not yet granted and builds a
 * message from their short names. It then either requests them at once or first shows a dialog
 * whose OK button makes the request. The grant result arrives asynchronously, so the Activity must
 * forward its own onRequestPermissionsResult call to the method of the same name here, which shows
 * a toast when anything was refused.
 */
package com.garbeto.media.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * A checker to help developer auto get CAMERA, MICROPHONE and storage permission.
 */
public class PermissionChecker {

    /**
     * Tags the request so that onRequestPermissionsResult ignores results of requests made by
     * other code in the same Activity.
     */
    private final static int PERMISSION_REQUEST_CODE = 124;

    public Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        // Cancel has no listener, so it only closes the dialog and no request is made;
        // checkPermission has already returned false by then.
        AlertDialog mDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create();
        mDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addIfUngranted(List<String> permissionsList, String permission) {
        // Records the permission and returns false only when it is not yet granted, so the caller
        // collects the missing permissions and their display names in the same order.
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return false;
        } else {
            return true;
        }
    }

    private boolean allGranted(int[] grantResults) {
        // An empty result array, which Android delivers when the request was interrupted, counts
        // as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check CAMERA, RECORD_AUDIO and WRITE_EXTERNAL_STORAGE permission, and ask
     * developer auto get these permissions.
     *
     * @return True if all the permissions are granted, False otherwise.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission() {
        List<String> permissionsSimpleName = new ArrayList<>();
        List<String> ungrantedPermissionList = new ArrayList<>();
        if (!addIfUngranted(ungrantedPermissionList, Manifest.permission.CAMERA)) {
            permissionsSimpleName.add("CAMERA");
        }
        if (!addIfUngranted(ungrantedPermissionList, Manifest.permission.RECORD_AUDIO)) {
            permissionsSimpleName.add("MICROPHONE");
        }
        if (!addIfUngranted(ungrantedPermissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsSimpleName.add("Write external storage");
        }
        if (permissionsSimpleName.size() > 0) {
            // With camera and storage missing, the message reads "You need to grant access to
            // CAMERA, Write external storage".
            String message = "You need to grant access to " + permissionsSimpleName.get(0);
            for (int i = 1; i < permissionsSimpleName.size(); i++) {
                message = message + ", " + permissionsSimpleName.get(i);
            }
            // Only the first missing permission decides whether the explaining dialog comes before
            // the system request.
            if (activity.shouldShowRequestPermissionRationale(ungrantedPermissionList.get(0))) {
                showDialog(message, (dialog, which) -> activity.requestPermissions(
                        ungrantedPermissionList.toArray(new String[ungrantedPermissionList.size()]),
                        PERMISSION_REQUEST_CODE));
            } else {
                activity.requestPermissions(ungrantedPermissionList.toArray(
                        new String[ungrantedPermissionList.size()]),
                        PERMISSION_REQUEST_CODE);
            }

            // False here means a request is pending; its outcome arrives later through
            // onRequestPermissionsResult.
            return false;
        } else {
            return true;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @SuppressWarnings("unused") String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && !allGranted(grantResults)) {
            Toast.makeText(activity, "some permissions denied", Toast.LENGTH_SHORT).show();
        }

    }
}
