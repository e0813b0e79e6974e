/*
 * Gives each OkHttp call a PerfEventListener with the call's URL and a request id.
 */
package app.net.http2;

import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;

public final class RequestIdFactory implements EventListener.Factory {
    public final AtomicLong requestIdCounter = new AtomicLong(1);

    @Override
    public EventListener create(Call call) {
        // getAndIncrement is atomic, so concurrent calls get distinct ids, starting from 1.
        long requestId = requestIdCounter.getAndIncrement();
        return new PerfEventListener(requestId, call.request().url());
    }
}
