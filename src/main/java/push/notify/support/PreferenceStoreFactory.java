/*
 * Creates KeyValueStore instances backed by the SharedPreferences file the caller names;
 * PushComponentFactory installs this factory as CommonUtils.statsMarker.
 */
package push.notify.support;

import android.content.Context;
import android.content.SharedPreferences;

import push.show.api.KeyValueStore;
import push.show.api.StatsMarker;
import app.prefs2.SharedPreferencesUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * 本地存储
 */
public final class PreferenceStoreFactory implements StatsMarker {

    // 读取KeyValueStore
    @Override
    public KeyValueStore createPreferenceStore(Context context, String fileName) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "aContext");
            throw null;
        }

        // Both arguments must be non-null, although only fileName reaches the preferences lookup.
        if (fileName == null) {
            Intrinsics.checkNotNullParameter(fileName, "fileName");
            throw null;
        }

        // 读取file中的Preferences
        SharedPreferences preferences = SharedPreferencesUtils.getPreferences(fileName);

        // A null lookup result fails here instead of inside PreferenceStore.
        Intrinsics.checkNotNullExpressionValue(preferences, "SharedPreferencesUtils.g…ences(aContext, fileName)");

        return new PreferenceStore(preferences);
    }
}
