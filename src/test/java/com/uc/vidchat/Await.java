/*
 * Polls a condition every 5 ms for up to 60 seconds, running the main looper's pending tasks
 * before each check, so work that other threads post to the main thread runs while a test waits.
 * On timeout it prints every thread's state and stack to standard error and fails with the given
 * description.
 */
package com.uc.vidchat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits on a condition with a deadline, running the main looper's posted work meanwhile. */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        until("a condition", condition);
    }

    public static void until(String what, BooleanSupplier condition) {
        // nanoTime is monotonic, so wall-clock changes don't move the deadline.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            // Idling first lets a condition that depends on main-thread work become true on this
            // same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                // where each thread stands, to tell a stall from a slow machine
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    System.err.println(thread.getKey() + " " + thread.getKey().getState());
                    for (StackTraceElement element : thread.getValue()) {
                        System.err.println("    at " + element);
                    }
                }
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption becomes an AssertionError, ending the test as a failure with the
                // cause kept.
                throw new AssertionError(e);
            }
        }
    }
}
