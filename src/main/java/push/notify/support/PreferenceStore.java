/*
 * Adapts a SharedPreferences instance to KeyValueStore; every method rejects a null key before
 * touching preferences, and the string methods also reject a null value or default.
 */
package push.notify.support;

import android.content.SharedPreferences;

import push.show.api.KeyValueStore;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceStore implements KeyValueStore {

    /**
     * Held for the object's lifetime; each write opens a new editor on it.
     */
    public final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences mSharedPreferences) {
        if (mSharedPreferences == null) {
            Intrinsics.checkNotNullParameter(mSharedPreferences, "mSharedPreferences");
            throw null;
        }

        this.preferences = mSharedPreferences;
    }

    @Override
    public void putInt(String key, int value) {
        if (key == null) {
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }

        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getInt straight after sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public int getInt(String key, int defVal) {
        if (key == null) {
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }

        // SharedPreferences throws ClassCastException if the key holds a non-int value.
        return preferences.getInt(key, defVal);
    }

    @Override
    public void putString(String key, String value) {
        if (key == null) {
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }

        if (value == null) {
            Intrinsics.checkNotNullParameter(value, "value");
            throw null;
        }

        preferences.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key, String defaultVal) {
        if (key == null) {
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }

        // With a non-null default, and putString refusing null values, keys written only through
        // putString never yield null.
        if (defaultVal == null) {
            Intrinsics.checkNotNullParameter(defaultVal, "defVal");
            throw null;
        }

        return preferences.getString(key, defaultVal);
    }
}
