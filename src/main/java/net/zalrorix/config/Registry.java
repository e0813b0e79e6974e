package net.zalrorix.config;

/**
 * The EventBus's registry; the bus keeps one for its lifetime.
 */
public class Registry {
}
