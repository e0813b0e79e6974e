package net.valsarex;

/**
 * The options handed to a session along with its strategy and heartbeat.
 */
public interface MainHandler {
}
