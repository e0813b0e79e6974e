/*
 * Wraps a byte array with its capacity and used length, ordered by capacity so that BufferPool can
 * find the smallest buffer that fits; recycle returns it to the shared pool.
 */
package app.ralrotia;

/**
 * 池化缓冲区
 */
public class PooledBuffer implements Comparable {
    public final byte[] buffer;
    public int capacity;
    public int dataLength;

    public static PooledBuffer create(int size) {
        return new PooledBuffer(null, size);
    }

    public static PooledBuffer wrap(byte[] buf) {
        if (buf == null) return null;
        int length = buf.length;
        // Null or empty arrays give null; otherwise the whole array counts as data.
        return length > 0 ? new PooledBuffer(buf, length) : null;
    }

    public PooledBuffer(byte[] buf, int length) {
        buffer = buf == null ? new byte[length] : buf;
        capacity = buffer.length;
        dataLength = length;
    }

    @Override
    public int compareTo(Object other) {
        PooledBuffer thisBuf = this;
        PooledBuffer thatBuf = (PooledBuffer) other;
        int thisLength = thisBuf.capacity;
        int thatLength = thatBuf.capacity;

        if (thisLength == thatLength) {
            // The pool's search key holds an empty array: it sorts before the buffers of its size.
            if (thisBuf.buffer.length == 0) return -1;
            else if (thatBuf.buffer.length == 0) return 1;
            else return thisBuf.hashCode() - thatBuf.hashCode();
        } else {
            return thisLength - thatLength;
        }
    }

    public void recycle() {
        // Zero-capacity buffers, such as the pool's search key, are not pooled.
        if (capacity == 0) return;
        BufferPool.InstanceHolder.instance.release(this);
    }
}
