/*
 * Names each new thread "RepeaterThread:N", where N comes from the shared counter in
 * RepeaterExecutors, starting at 0 and advancing with each thread created.
 */
package app.net.repeat;

import java.util.concurrent.ThreadFactory;

public final class RepeaterThreadFactory
        implements ThreadFactory {

    public RepeaterThreadFactory() {
        super();
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, String.format("RepeaterThread:%d", new Object[]{
                java.lang.Integer.valueOf(RepeaterExecutors.id.getAndIncrement())
        }));
    }

}
