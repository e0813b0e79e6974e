package net.valsarex.policy;

/**
 * The outcome of one connection attempt.
 */
public class ConnEvent {
    public boolean isSuccess;
}
