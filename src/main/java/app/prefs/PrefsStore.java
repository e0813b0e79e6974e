/*
 * Preference-store interface with a per-key change callback type and an empty editor type.
 */
package app.prefs;

public interface PrefsStore {
  public static interface ChangeListener {
    void onChanged(PrefsStore prefsStore, String key);
  }

  public static interface Editor {
  }
}
