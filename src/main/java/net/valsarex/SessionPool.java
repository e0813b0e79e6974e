/*
 * Holds live sessions grouped by request model key, guarded by one read/write lock. Adds and
 * removes take the write lock; lookups and copies take the read lock. Each list stays free of
 * duplicates and sorted in the sessions' natural order. removeSession drops a key once its list is
 * empty, and addSession only creates a list together with its first session, so a lookup finds
 * either no entry or a non-empty list.
 */
package net.valsarex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import net.valsarex.entity.ConnectionType;

public class SessionPool {
    /**
     * Also read directly by ConnectEventListener under readLock.
     */
    public final Map<ProfileEditViewModel, List<Session>> sessionsByKey = new HashMap();
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;

    public SessionPool() {
        this.readLock = this.lock.readLock();
        this.writeLock = this.lock.writeLock();
    }

    public void addSession(ProfileEditViewModel key, Session session) {
        // A null key, a key without a host or a null session is ignored without error.
        if (key != null && key.mHost != null && session != null) {
            this.writeLock.lock();
            try {
                List list = this.sessionsByKey.get(key);
                if (list == null) {
                    list = new ArrayList();
                    this.sessionsByKey.put(key, list);
                }

                // Adding the same session twice leaves the list unchanged.
                if (list.indexOf(session) != -1) {
                    return;
                }

                list.add(session);
                // Sorting after each add makes getSession return the first eligible session in
                // this order.
                Collections.sort(list);
            } finally {
                this.writeLock.unlock();
            }
        }

    }

    public Session getSession(ProfileEditViewModel key, ConnectionType.Kind strategy) {
        this.readLock.lock();

        try {
            List<Session> list = this.sessionsByKey.get(key);
            if (list != null && !list.isEmpty()) {
                Iterator<Session> iterator = list.iterator();

                Session session;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    session = iterator.next();
                } while(session == null || !session.isAvailable() || strategy != null && session.connType.getKind() != strategy);

                return session;
            }

            return null;
        } finally {
            this.readLock.unlock();
        }
    }

    public List<Session> getSessions(ProfileEditViewModel key) {
        this.readLock.lock();

        List result;
        try {
            List list = this.sessionsByKey.get(key);
            if (list != null) {
                // Returns a copy so callers can iterate without holding the lock.
                return new ArrayList(list);
            }

            // An immutable empty list when the key has no sessions.
            result = Collections.emptyList();
        } finally {
            this.readLock.unlock();
        }

        return result;
    }

    public void removeSession(ProfileEditViewModel key, Session session) {
        this.writeLock.lock();

        try {
            List list = this.sessionsByKey.get(key);
            if (list != null) {
                // Removing an absent session is a no-op.
                list.remove(session);
                if (list.size() == 0) {
                    this.sessionsByKey.remove(key);
                }

            }
        } finally {
            this.writeLock.unlock();
        }

    }

    public List<ProfileEditViewModel> getSessionKeys() {
        this.readLock.lock();

        List keys;
        try {
            if (this.sessionsByKey.isEmpty()) {
                return Collections.emptyList();
            }

            // A snapshot of the keys that later pool changes don't affect.
            keys = new ArrayList(this.sessionsByKey.keySet());
        } finally {
            this.readLock.unlock();
        }

        return keys;
    }
}
