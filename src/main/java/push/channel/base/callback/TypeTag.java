package push.channel.base.callback;

/**
 * Marker interface with no members; carries only the type parameter T.
 */
public interface TypeTag<T> {
}
