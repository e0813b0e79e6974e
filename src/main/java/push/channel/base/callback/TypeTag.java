package push.channel.base.callback;

/**
 * Makes the value of type T (the channel parameters) on demand.
 */
public interface TypeTag<T> {
    T create();
}
