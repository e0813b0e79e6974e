package net.talletra.api;

/**
 * What a pending request's Future yields; ParcelableFuture reads it as the network response.
 */
public interface FutureResult {
}
