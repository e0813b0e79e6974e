package net.talletra.api;

/**
 * Marks a response holder whose pending request can be cancelled.
 */
public interface Cancelable {
}
