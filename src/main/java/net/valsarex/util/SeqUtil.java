package net.valsarex.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the sequence ids that name requests and sessions in the logs.
 */
public class SeqUtil {
    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * The prefix, a dot and the next number, e.g. "net.7"; without a prefix only the number.
     */
    public static String createSeq(String prefix) {
        int next = counter.incrementAndGet();
        return prefix == null || prefix.isEmpty() ? String.valueOf(next) : prefix + "." + next;
    }
}
