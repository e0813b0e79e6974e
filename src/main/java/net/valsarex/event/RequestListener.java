package net.valsarex.event;

/**
 * A listener that request events (net.valsarex.stat.RequestEvent) are passed to; the hub's
 * listeners are of this type (app.listener.EventHub).
 */
public interface RequestListener {
}
