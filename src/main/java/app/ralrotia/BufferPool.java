/*
 * Keeps released byte buffers sorted by capacity and hands back the smallest one that fits a
 * request, or a new buffer if none does. The pool's total size is capped by evicting buffers from
 * either end.
 */
package app.ralrotia;

import java.util.Arrays;
import java.util.Random;
import java.util.TreeSet;

/**
 * 缓冲区池
 */
public class BufferPool {
    public final TreeSet<PooledBuffer> freeBuffers = new TreeSet<>();
    /**
     * obtain only sets this key's capacity and uses it as the search key for ceiling.
     */
    public final PooledBuffer probe = PooledBuffer.create(0);
    public final Random random = new Random();
    public long total = 0;
    public long reused = 0;

    public static class InstanceHolder {
        public static BufferPool instance = new BufferPool();
    }

    // Buffers of 512 KiB or more are never pooled; the pool keeps at most 512 KiB in total.
    public synchronized void release(PooledBuffer buf) {
        if (buf != null) {
            int size = buf.capacity;
            if (size < 524288) {
                total += (long) size;
                freeBuffers.add(buf);
                // Evict randomly from the smallest or largest end until under the limit
                while (total > 524288L) {
                    // The evicted buffer can be the one just added, for example when it is the
                    // largest in the pool.
                    PooledBuffer evicted = random.nextBoolean() ? freeBuffers.pollFirst() : freeBuffers.pollLast();
                    total -= (long) evicted.capacity;
                }
            }
        }
    }

    public synchronized PooledBuffer obtain(int size) {
        if (size >= 524288) {
            return PooledBuffer.create(size);
        }
        probe.capacity = size;
        // With buffers of 1024 and 4096 free, obtain(2000) gets the 4096 one; total drops by 4096
        // and reused rises by 2000.
        PooledBuffer buf = freeBuffers.ceiling(probe);
        if (buf == null) {
            buf = PooledBuffer.create(size);
        } else {
            Arrays.fill(buf.buffer, (byte) 0);
            buf.dataLength = 0;
            freeBuffers.remove(buf);
            total -= (long) buf.capacity;
            reused += (long) size;
        }
        return buf;
    }

}
