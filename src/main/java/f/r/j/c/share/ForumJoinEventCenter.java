/*
 * Fans a changed forum out to listeners through one shared, lazily created instance. The listener
 * registered under the forum's id is notified first, then every entry in the global set.
 * ForumJoinObserver dispatches after each join request, whether or not the forum changed.
 */
package f.r.j.c.share;

import kotlin.LazyKt;
import com.uc.vidchat.model.entity.ForumEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ForumJoinEventCenter {
    public static final Companion Companion = new Companion(null);
    /**
     * SYNCHRONIZED makes concurrent first calls to getInstance share the single instance that
     * ForumJoinEventCenterFactory builds.
     */
    public static final Lazy instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, ForumJoinEventCenterFactory.INSTANCE);
    /**
     * A set, so adding the same listener twice keeps one entry; iteration order is not defined.
     */
    public final HashSet<ForumJoinListener> globalListeners = new HashSet<>();
    /**
     * Holds one listener per forum id; putting a second listener under the same id replaces the
     * first.
     */
    public final HashMap<Long, ForumJoinListener> listenersById = new HashMap<>();

    public ForumJoinEventCenter(DefaultConstructorMarker defaultConstructorMarker) {
    }

    public ForumJoinEventCenter() {
    }

    // Notifies the listener registered for this forum's id first, then every global listener.
    public final void dispatchForumUpdate(ForumEntity forumEntity) {
        if (forumEntity == null) {
            Intrinsics.checkNotNullParameter(forumEntity, "forum");
            throw null;
        }
        ForumJoinListener forumJoinListener = this.listenersById.get(forumEntity.getId());
        if (forumJoinListener != null) {
            forumJoinListener.onForumChanged(forumEntity);
        }
        // Global listeners must not add to or remove from this set inside the callback, because
        // the HashSet iterator would then throw ConcurrentModificationException.
        Iterator<ForumJoinListener> it = this.globalListeners.iterator();
        while (it.hasNext()) {
            it.next().onForumChanged(forumEntity);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        public final ForumJoinEventCenter getInstance() {
            return (ForumJoinEventCenter) ForumJoinEventCenter.instanceLazy.getValue();
        }

        public Companion() {
        }
    }

    public interface ForumJoinListener {
        void onForumChanged(ForumEntity forumEntity);
    }
}
