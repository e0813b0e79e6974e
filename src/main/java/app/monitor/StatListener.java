package app.monitor;

/**
 * A listener that request timings are passed to; the hub's listeners are of this type
 * (app.listener.EventHub).
 */
public interface StatListener {
}
