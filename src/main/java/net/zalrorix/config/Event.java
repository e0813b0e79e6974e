/*
 * Pairs an integer code with an untyped payload, both fixed when the event is built.
 */
package net.zalrorix.config;

public class Event {

    public final int code;
    public final Object payload;

    public Event(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
