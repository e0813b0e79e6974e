package app.hook;

/**
 * Marker for what EventBus holds as its dispatcher.
 */
public interface Hook {
}
