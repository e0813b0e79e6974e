package app.monitor.config;

/** The sampling configuration of one event type. */
public class ConfigItem {
    public int sampling = 10000;
}
