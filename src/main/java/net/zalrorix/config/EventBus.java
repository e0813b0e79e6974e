/*
 * Runs a process-wide event bus as a lazily created singleton. It fans each event out to
 * registered listeners, records which string keys have been seen, and holds a sorted key set. That
 * key set is seeded once with hosts from AmdcHosts, but only after EnvironmentConfig.context is
 * set. Seeding is tried in the constructor and again on every getKeys call, so keys still fill if
 * the context arrives later.
 */
package net.zalrorix.config;

import android.text.TextUtils;

import net.valsarex.EnvironmentConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventBus {

    public interface Listener { void onEvent(Event ev); }

    public CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    public Registry registry = new Registry();
    public volatile boolean enabled = true;
    public Set<String> seenKeys = Collections.newSetFromMap(
            new ConcurrentHashMap<String, Boolean>());

    public static class InstanceHolder {
        /**
         * Built on first access to InstanceHolder, which runs the constructor and the first init
         * attempt.
         */
        public static EventBus instance = new EventBus();
    }

    
    private EventBus() {
        init();
    }

    /* ── seen markers ──────────────────────────────────────────────────────── */

    /** Returns true only the first time a non-empty key is seen. */
    public boolean markSeen(String key) {
        if (TextUtils.isEmpty(key)) return false;
        return seenKeys.add(key);
    }

    /* ── keys ──────────────────────────────────────────────────────────────── */

    public Set<String> keys = new TreeSet<>();
    public AtomicBoolean initialized = new AtomicBoolean();

    public final void init() {
        // Returns early when already seeded or when there is no context yet, so a later call can
        // still seed; compareAndSet lets exactly one racing caller add the hosts.
        if (initialized.get() || EnvironmentConfig.context == null) return;
        if (initialized.compareAndSet(false, true)) {
            keys.add(AmdcHosts.getHost());
            if (EnvironmentConfig.useCachedHosts()) keys.addAll(Arrays.asList(AmdcHosts.cachedHosts));
        }
    }

    public synchronized Set<String> getKeys() {
        init();
        // Copies under this lock, so callers get a detached, unsorted snapshot that cannot change
        // the TreeSet.
        return new HashSet<>(keys);
    }

    public void dispatch(Event ev) {
        for (Listener l : listeners) {
            // A listener that throws is skipped silently, so the remaining listeners still receive
            // the event.
            try { l.onEvent(ev); } catch (Exception ignored) {}
        }
    }
}
