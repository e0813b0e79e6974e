/*
 * Runs submitted tasks on two single-thread executors, picking one by lane number. Tasks with the
 * same lane therefore run one at a time in submission order.
 */
package app.net.repeat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RepeaterExecutors {


    public static AtomicInteger id;
    public static final ExecutorService executors[];

    static {
        id = new AtomicInteger(0);

        executors = new ExecutorService[2];
        int i = 0;
        for (; i < executors.length; i++) {
            executors[i] = Executors.newSingleThreadExecutor(new RepeaterThreadFactory());
        }
    }

    public static void executeOnLane(int lane, Runnable runnable) {
        // Math.abs after the remainder keeps negative lanes valid: lane -3 gives -3 % 2 = -1, then
        // abs gives 1.
        int submitTo = Math.abs(lane % executors.length);
        executors[submitTo].submit(runnable);
    }
}
