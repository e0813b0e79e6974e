/*
 * Thin wrapper that binds every read and write to one fixed preference file. Writes go through
 * SharedPreferencesUtils with false as the last flag, and reads go through the preferences object
 * it returns for that file.
 */
package app.process.prefs;

import android.content.Context;

import app.prefs2.SharedPreferencesUtils;

public final class PreferenceStore {
    public static final String FILE_NAME = "6DE0D1F22C3E79FE2BC59D0C73440091";

    public static final void putInt(Context context, String key, int value) {
        SharedPreferencesUtils.putInt(context, FILE_NAME, key, value, false);
    }

    public static final void putString(Context context, String key, String value) {
        SharedPreferencesUtils.putString(context, FILE_NAME, key, value, false);
    }

    /**
     * Returns the stored string or def. The extra null check also maps a null result to def, so a
     * missing key with def "x" yields "x".
     */
    public static final String getString(Context context, String key, String def) {
        String acquirePreferences;
        String string = SharedPreferencesUtils.getPreferences(FILE_NAME).getString(key, def);
        if (string == null) {
            acquirePreferences = def;
        } else {
            acquirePreferences = string;
        }
        return acquirePreferences;
    }
}
