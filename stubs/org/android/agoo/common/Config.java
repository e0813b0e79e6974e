package org.android.agoo.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * Registration state kept in the app's preferences: app key, config tag and device token.
 */
public class Config {
    /** The config tag of the last registration. */
    public static String jtd;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("agoo_stand_in", Context.MODE_PRIVATE);
    }

    public static void setAgooAppKey(Context context, String appKey) {
        prefs(context).edit().putString("app_key", appKey).apply();
    }

    public static void setDeviceToken(Context context, String token) {
        prefs(context).edit().putString("device_token", token).apply();
    }

    /** The device token, or null before a successful bind. */
    public static String _b(Context context) {
        return context == null ? null : prefs(context).getString("device_token", null);
    }

    /** The app key. */
    public static String Zb(Context context) {
        return context == null ? null : prefs(context).getString("app_key", null);
    }

    /** The config tag. */
    public static String Yb(Context context) {
        return jtd == null ? "default" : jtd;
    }
}
