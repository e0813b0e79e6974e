package net.valsarex.heartbeat;

/**
 * Keeps a session's connection alive while it is open.
 */
public interface Heartbeat {
}
