/*
 * Lists the permission features the app handles. Each carries a primary permission name (the first
 * entry of its group array), the full group array from PermissionGroups, a state key string and a
 * display label. The three location entries share the same array, key and label, so they differ
 * only by enum identity, and any state stored under that key is common to all three. Getters
 * return the fields as they are, including the shared array object itself.
 */
package app.permission;

public enum PermissionItem {
    PHONE(
        PermissionGroups.PHONE_PERMISSIONS[0],
        PermissionGroups.PHONE_PERMISSIONS,
        "B8A9E42B073003E06AA27262BD1D6663",
        "Telephone"
    ),
    STORAGE(
        PermissionGroups.STORAGE_PERMISSIONS[0],
        PermissionGroups.STORAGE_PERMISSIONS,
        "F38081A8477DB41F0615CF3BCB4939A2",
        "Storage"
    ),
    MICROPHONE(
        PermissionGroups.MICROPHONE_PERMISSIONS[0],
        PermissionGroups.MICROPHONE_PERMISSIONS,
        "2BA669DC2B64FAC139C8FD29BD0D797B",
        "Microphone"
    ),
    CAMERA(
        PermissionGroups.CAMERA_PERMISSIONS[0],
        PermissionGroups.CAMERA_PERMISSIONS,
        "D817F6873E1F56E7B02BB55E874331DA",
        "Camera"
    ),
    LOCATION_WEATHER(
        PermissionGroups.LOCATION_PERMISSIONS[0],
        PermissionGroups.LOCATION_PERMISSIONS,
        "5B97E4783DD9091C5BB88258DF04FF1F",
        "Location"
    ),
    LOCATION_WEBPAGE(
        PermissionGroups.LOCATION_PERMISSIONS[0],
        PermissionGroups.LOCATION_PERMISSIONS,
        "5B97E4783DD9091C5BB88258DF04FF1F",
        "Location"
    ),
    LOCATION_OTHER(
        PermissionGroups.LOCATION_PERMISSIONS[0],
        PermissionGroups.LOCATION_PERMISSIONS,
        "5B97E4783DD9091C5BB88258DF04FF1F",
        "Location"
    );

    public String mPermName;
    public String mPermStateKey;
    public String mPermText;
    public String[] mPermissions;

    /**
     * Parameter order differs from field order: the group array is the second argument and the
     * state key the third, so constants must pass them in that order.
     */
    PermissionItem(String permName, String[] permissions, String permStateKey, String permText) {
        this.mPermName = permName;
        this.mPermissions = permissions;
        this.mPermStateKey = permStateKey;
        this.mPermText = permText;
    }

    public String getPermName() {
        return mPermName;
    }

    public String getPermStateKey() {
        return mPermStateKey;
    }

    public CharSequence getPermText() {
        return mPermText;
    }

    public String[] getPermissions() {
        return mPermissions;
    }
}
