package app.event;

/**
 * The type of a timing report passed down the hub's dispatcher chain (app.listener.EventHub); it carries no data of its own.
 */
public class Report {
}
