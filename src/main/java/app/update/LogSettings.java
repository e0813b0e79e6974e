package app.update;

/** Log settings of the analytics upload scheduler: the levels it names. */
public final class LogSettings {
    public enum Level {
        ALL
    }
}
