package app.event;

/**
 * The type of a request event passed down the hub's dispatcher chain (app.listener.EventHub); it carries no data of its own.
 */
public class Event {
}
