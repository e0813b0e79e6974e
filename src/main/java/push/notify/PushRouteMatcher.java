package push.notify;

import push.show.api.HandlerRegistry;
import push.show.api.MessageHandler;

import m.c.b.h_2;

public final class PushRouteMatcher implements HandlerRegistry {

    /**
     * Always returns null for a non-null bus, so no handler is ever matched here.
     */
    @Override
    public MessageHandler match(String bus) {
        if (bus == null) {
            h_2.Qg("bus");
            throw null;
        }
        return null;
    }
}
