/*
 * Runnable that counts the given latch down by one each time it runs, releasing waiters once the
 * count reaches zero.
 */
package app.wings;

import java.util.concurrent.CountDownLatch;

public final class LatchCountDownTask implements Runnable {
    public final CountDownLatch latch;

    public LatchCountDownTask(CountDownLatch countDownLatch) {
        this.latch = countDownLatch;
    }

    @Override
    public void run() {
        this.latch.countDown();
    }
}
