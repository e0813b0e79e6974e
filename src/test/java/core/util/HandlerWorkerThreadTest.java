/*
 * Checks that a HandlerWorkerThread is already running once built: a task posted to its mHandler
 * runs on the thread named at construction when its looper is idled, and quit then succeeds.
 */
package core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The started worker thread with its own handler. */
@RunWith(RobolectricTestRunner.class)
public class HandlerWorkerThreadTest {

    @Test
    public void runsPostsOnItsOwnStartedThread() {
        // There is no start() call; the constructor alone must leave a looper to post to.
        HandlerWorkerThread worker = new HandlerWorkerThread("worker");
        AtomicReference<String> ranOn = new AtomicReference<>();
        worker.mHandler.post(() -> ranOn.set(Thread.currentThread().getName()));
        shadowOf(worker.getLooper()).idle();
        assertEquals("worker", ranOn.get());
        assertTrue(worker.quit());
    }
}
