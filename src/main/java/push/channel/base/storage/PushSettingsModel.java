/*
 * Settings store backed by a private SharedPreferences file named after the store group; callers
 * cast a SettingsStore to this type and use the public preferences field directly.
 */
package push.channel.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PushSettingsModel implements SettingsStore {
    public SharedPreferences preferences;

    public PushSettingsModel(Context context, String storeGroup) {
        // Each storeGroup names its own preferences file.
        this.preferences = context.getSharedPreferences(storeGroup, Context.MODE_PRIVATE);
    }
}
