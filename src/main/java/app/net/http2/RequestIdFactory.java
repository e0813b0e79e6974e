package app.net.http2;

import java.util.concurrent.atomic.AtomicLong;

import p.L;
import p.z;

/**
 * Ids start at 1. getAndIncrement keeps them distinct across concurrent calls.
 */
public final class RequestIdFactory implements z.a_2 {
    public final AtomicLong requestIdCounter = new AtomicLong(1);

    @Override
    public z a(p.i_2 call) {
        long requestId = requestIdCounter.getAndIncrement();
        return new PerfEventListener(requestId, ((L) call).spd.url);
    }
}
