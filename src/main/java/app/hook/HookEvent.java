package app.hook;

/**
 * An event handed along EventBus dispatchers.
 */
public class HookEvent {
}
