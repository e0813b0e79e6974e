package app.collection;

/**
 * Receives each element of a collection (CommonUtils.forEachNonEmpty).
 */
public interface ItemConsumer<E> {
    void accept(E item);
}
