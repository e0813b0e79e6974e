/*
 * Maps the three permission outcomes to and from their stored string codes. get scans values()
 * with equals, so matching is exact and case sensitive: "grant" gives GRANT, but "GRANT" or null
 * matches nothing.
 */
package app.permission;

public enum PermissionGrant {
    GRANT("grant"),
    DENY_THIS_TIME("deny_this_time"),
    DENY_FOREVER("deny_forever");

    public String mValue;

    PermissionGrant(String value) {
        this.mValue = value;
    }

    public static PermissionGrant get(String value) {
        for (PermissionGrant permissionGrant : PermissionGrant.values()) {
            if (permissionGrant.mValue.equals(value)) {
                return permissionGrant;
            }
        }

        // Unknown values fall back to DENY_THIS_TIME.
        return DENY_THIS_TIME;
    }

    public String value() {
        return mValue;
    }
}
