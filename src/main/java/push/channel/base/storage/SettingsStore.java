/*
 * Marker type with no members; code that needs the stored data casts it to PushSettingsModel.
 */
package push.channel.base.storage;

public interface SettingsStore {
}
