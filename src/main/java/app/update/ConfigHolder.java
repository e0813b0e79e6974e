package app.update;

/** The upload scheduler's settings holder; the scheduler creates one and keeps nothing of it. */
public final class ConfigHolder {
}
