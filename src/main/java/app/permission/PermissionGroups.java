/*
 * Groups the Android permission names that PermissionItem entries refer to. Storage and location
 * each hold two permissions, the others one, and the first entry of each array is used as that
 * item's primary permission name.
 */
package app.permission;

import android.annotation.SuppressLint;

public class PermissionGroups {
    public static final String[] PHONE_PERMISSIONS = {"android.permission.READ_PHONE_STATE"};
    /**
     * The InlinedApi suppression only silences the lint check for permission constants newer than
     * the minimum SDK; it changes nothing at runtime.
     */
    @SuppressLint("InlinedApi")
    public static final String[] STORAGE_PERMISSIONS =
            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"};
    public static final String[] MICROPHONE_PERMISSIONS = {"android.permission.RECORD_AUDIO"};
    public static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};
    public static final String[] LOCATION_PERMISSIONS =
            new String[]{"android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"};
}
