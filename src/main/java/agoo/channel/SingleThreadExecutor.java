/*
 * TaskExecutor backed by a one-thread pool, so submitted tasks such as StartRegisterTask run one
 * at a time, in submission order.
 */
package agoo.channel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadExecutor implements TaskExecutor {
    public ExecutorService executor;

    public SingleThreadExecutor(AgooChannel agooChannel) {
        this.executor = Executors.newFixedThreadPool(1);
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
