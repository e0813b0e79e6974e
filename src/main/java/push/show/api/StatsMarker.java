package push.show.api;

import android.content.Context;

/**
 * Makes the key-value store of a named preferences file.
 */
public interface StatsMarker {
    KeyValueStore createPreferenceStore(Context context, String fileName);
}
