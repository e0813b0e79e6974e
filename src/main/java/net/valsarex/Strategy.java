package net.valsarex;

/**
 * The connection strategy (address and protocol) a session is opened with.
 */
public interface Strategy {
}
