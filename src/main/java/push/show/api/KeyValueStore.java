/*
 * Stores and reads int and string values by key, with defaults supplied by the caller.
 */
package push.show.api;

public interface KeyValueStore {
    void putInt(String key, int value);
    int getInt(String key, int defaultVal);
    void putString(String key, String value);
    String getString(String key, String defaultVal);
}
