package app.runtime;

/**
 * Settings of the running app that RuntimeSettings hands out. Log level 0 prints trees plainly
 * (TreeCursor); the default, 4, does not.
 */
public class SettingsConfig {
    public int logLevel = 4;
}
