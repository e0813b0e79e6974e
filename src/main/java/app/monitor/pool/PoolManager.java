package app.monitor.pool;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One pool of reusable Poolable objects per class. poll takes a cleaned object (or makes one
 * through the no-argument constructor) and fills it; offer cleans an object and keeps it, up to
 * MAX_SIZE per class. Objects of other classes are made new on each poll and dropped on offer.
 */
public class PoolManager {
    public static final PoolManager instance = new PoolManager();
    public static final int MAX_SIZE = 20;

    public final Map<Class<?>, Queue<Poolable>> pools = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T poll(Class<T> clazz, Object... args) {
        Queue<Poolable> pool = pools.get(clazz);
        T object = pool != null ? (T) pool.poll() : null;
        if (object == null) {
            try {
                object = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
        }
        if (object instanceof Poolable) {
            ((Poolable) object).fill(args);
        }
        return object;
    }

    public void offer(Object object) {
        if (!(object instanceof Poolable)) {
            return;
        }
        ((Poolable) object).clean();
        Queue<Poolable> pool = pools.get(object.getClass());
        if (pool == null) {
            pool = new ConcurrentLinkedQueue<>();
            pools.put(object.getClass(), pool);
        }
        if (pool.size() < MAX_SIZE) {
            pool.offer((Poolable) object);
        }
    }
}
