package app.monitor.pool;

/**
 * An object the PoolManager hands out again: fill sets it up from the poll arguments, clean
 * empties it when it is offered back.
 */
public interface Poolable {
    void clean();

    void fill(Object... args);
}
