/*
 * Keeps a static registry of cache entries, each paired with a matcher and a priority. A lookup
 * scans the registry under a shared read lock for the first entry whose matcher accepts a URL and
 * its request headers. The scan follows list order rather than priority, so the registry's own
 * order decides which of several matches wins.
 */
package app.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ResponseCache {

    public static List<PrioritizedEntry> registry = new ArrayList<>();
    public static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public static final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();

    static {
        lock.writeLock();
    }

    /**
     * Orders entries by ascending priority through int subtraction: priorities 3 and 7 give 3 - 7
     * = -4, so the priority-3 entry sorts first.
     */
    private static class PrioritizedEntry implements Comparable {
        public CacheTypes entry;
        public CacheMatcher matcher;
        public int priority;

        @Override
        public int compareTo(Object o) {
            PrioritizedEntry e = (PrioritizedEntry) o;
            return priority - e.priority;
        }
    }

    public static void findMatch(String url, Map requestHeaders) {
        PrioritizedEntry match = null;
        try {
            // The read lock lets concurrent lookups scan together while still excluding any holder
            // of the write lock.
            readLock.lock();

            for (PrioritizedEntry e : registry) {
                if (e.matcher.matches(url, requestHeaders)) {
                    match = e;
                    break;
                }
            }
            if (match != null) {
                // The matched entry is looked up but not returned
                CacheTypes res = match.entry;
            }

        } finally {
            readLock.unlock();
        }

    }

}
