package util.ids;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds ids of the form "prefix.nameN", where N comes from a shared counter.
 */
public class IdGenerator {
    /**
     * Shared by every caller; incrementAndGet gives concurrent calls distinct values until the
     * counter wraps.
     */
    public static AtomicInteger counter = new AtomicInteger(0);

    /**
     * A null prefix omits both prefix and dot; a null name omits the name and leaves the counter
     * unchanged.
     */
    public static String newId(String prefix, String name) {
        StringBuilder val = new StringBuilder(16);
        if (prefix != null) {
            val.append(prefix).append('.');
        }
        if (name != null) {
            // The mask keeps the suffix non-negative after wraparound, e.g. Integer.MIN_VALUE &
            // 0x7FFFFFFF = 0.
            val.append(name).append(counter.incrementAndGet() & 0x7FFFFFFF);
        }
        return val.toString();
    }
}
