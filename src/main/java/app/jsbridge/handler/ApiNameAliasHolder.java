/*
 * Static holder that exposes a shared ApiNameAliasMap through the mutable info field and its
 * getInfo accessor.
 */
package app.jsbridge.handler;

import java.util.Map;

public final class ApiNameAliasHolder {
    public static final ApiNameAliasHolder INSTANCE = null;
    public static Map<String, String> info = new ApiNameAliasMap();

    public static final Map<String, String> getInfo() {
        return info;
    }
}
