package app.utdid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The device's utdid: 24 URL-safe characters, made once at random and kept in the app's
 * preferences, so the same id comes back until the app's data is cleared.
 */
public final class UtdidProvider {
    private static final String PREFS = "utdid";
    private static final String KEY = "utdid";

    private UtdidProvider() {
    }

    /**
     * Null when there is no context or the id can't be stored.
     */
    public static synchronized UtdidInfo load(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String utdid = prefs.getString(KEY, null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
            if (!prefs.edit().putString(KEY, utdid).commit()) {
                return null;
            }
        }
        return new UtdidInfo(utdid);
    }
}
