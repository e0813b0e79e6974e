/*
 * Registry that rejects a null bus name and otherwise returns null, so it never matches any
 * message.
 */
package push.notify;

import push.show.api.HandlerRegistry;
import push.show.api.MessageHandler;

import kotlin.jvm.internal.Intrinsics;

public final class PushRouteMatcher implements HandlerRegistry {

    @Override
    public MessageHandler match(String bus) {
        if (bus == null) {
            Intrinsics.checkNotNullParameter(bus, "bus");
            throw null;
        }
        return null;
    }
}
