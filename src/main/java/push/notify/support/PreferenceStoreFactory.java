package push.notify.support;

import android.content.Context;
import android.content.SharedPreferences;

import push.show.api.KeyValueStore;
import push.show.api.StatsMarker;
import app.storage.local.prefs.SharedPreferencesUtils;

import m.c.b.h_2;

/**
 * 本地存储
 */
public final class PreferenceStoreFactory implements StatsMarker {

    // 读取KeyValueStore
    @Override
    public KeyValueStore createPreferenceStore(Context context, String fileName) {
        // Both the context and the file name must be non-null.
        if (context == null) {
            h_2.Qg("aContext");
            throw null;
        }

        if (fileName == null) {
            h_2.Qg("fileName");
            throw null;
        }

        // 读取file中的Preferences
        SharedPreferences preferences = SharedPreferencesUtils.getSharedPreferences(context, fileName);

        h_2.j(preferences, "SharedPreferencesUtils.g…ences(aContext, fileName)");

        // Each call wraps the file in a new PreferenceStore, and different file names give
        // separate stores.
        return new PreferenceStore(preferences);
    }
}
