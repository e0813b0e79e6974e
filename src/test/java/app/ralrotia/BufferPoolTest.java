/*
 * Checks the buffer pool's reuse and size cap: buffers handed back through recycle() come out of
 * later obtain() calls cleared, a request is served by a free buffer at least as large, and the
 * pool stops keeping buffers near half a mebibyte.
 */
package app.ralrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The byte buffer pool that recycled buffers go back to. */
public class BufferPoolTest {

    @Test
    public void recycledBuffersOfTheAskedSizeAreReused() {
        // Installing the fresh pool as the holder's instance makes recycle(), which names no pool,
        // return buffers to this pool.
        BufferPool pool = BufferPool.InstanceHolder.instance = new BufferPool();
        List<PooledBuffer> buffers = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            buffers.add(pool.obtain(1000));
        }
        for (PooledBuffer buffer : buffers) {
            buffer.buffer[0] = 9;
            buffer.recycle();
        }
        for (int i = 0; i < 20; i++) {
            PooledBuffer again = pool.obtain(1000);
            assertTrue(buffers.contains(again));
            assertEquals(0, again.buffer[0]);
            assertEquals(0, again.dataLength);
        }
        // Twenty 1000-byte buffers taken again count 20 x 1000 = 20000 reused bytes, and taking
        // every free buffer back out brings total to 0.
        assertEquals(20000, pool.reused);
        assertEquals(0, pool.total);

        // A smaller request takes a larger free buffer; a larger one gets a new buffer.
        PooledBuffer big = pool.obtain(4096);
        big.recycle();
        assertSame(big, pool.obtain(100));
        big.recycle();
        assertNotSame(big, pool.obtain(8192));
    }

    @Test
    public void poolKeepsAtMostHalfAMebibyte() {
        BufferPool pool = new BufferPool();
        pool.release(PooledBuffer.create(524288));
        assertEquals(0, pool.total);
        // Two 200000-byte buffers keep 400000 bytes; a third would reach 600000, past 524288, so
        // three of the five are dropped.
        for (int i = 0; i < 5; i++) {
            pool.release(PooledBuffer.create(200000));
        }
        assertEquals(400000, pool.total);
        assertEquals(2, pool.freeBuffers.size());
    }
}
