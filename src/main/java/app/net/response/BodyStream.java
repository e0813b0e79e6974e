/*
 * Buffers pooled chunks written by a producer and lets a reader, possibly across the binder, pull
 * them out in order; write, writeEnd and close wake a waiting read through the object's monitor.
 */
package app.net.response;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import app.ralrotia.PooledBuffer;

import java.util.LinkedList;

/**
 * Body chunks as they arrive; read blocks up to rto milliseconds for the next chunk and returns
 * -1 once the end was marked and every chunk was read.
 */
public class BodyStream extends Binder implements StreamResult {
    public int contentLength;
    public String seqNo;
    public int rto;
    private final LinkedList<PooledBuffer> chunks = new LinkedList<>();
    /**
     * Bytes already consumed from the first chunk; reset to 0 when that chunk is dropped.
     */
    private int offset;
    private boolean ended;
    private boolean closed;

    @Override
    public IBinder asBinder() {
        return this;
    }

    public synchronized void write(PooledBuffer chunk) {
        // After close, new chunks are discarded.
        if (!closed && chunk != null) {
            chunks.add(chunk);
            notifyAll();
        }
    }

    public synchronized void writeEnd() {
        ended = true;
        notifyAll();
    }

    public void markEnd() {
        writeEnd();
    }

    @Override
    public synchronized int read(byte[] buffer) throws RemoteException {
        // A non-positive rto falls back to 20000 ms; the deadline is fixed before the loop, so
        // repeated wakeups do not extend it.
        long deadline = System.currentTimeMillis() + (rto > 0 ? rto : 20000);
        while (chunks.isEmpty() && !ended && !closed) {
            long wait = deadline - System.currentTimeMillis();
            if (wait <= 0) {
                throw new RemoteException("read time out");
            }
            try {
                wait(wait);
            } catch (InterruptedException e) {
                throw new RemoteException("thread interrupt");
            }
        }
        // Empty here means the stream was ended or closed with nothing left, so -1 signals the
        // end.
        if (chunks.isEmpty()) {
            return -1;
        }
        PooledBuffer chunk = chunks.getFirst();
        // At most one chunk is copied per call: a 100-byte chunk read with a 64-byte buffer
        // returns 64, then 36.
        int count = Math.min(buffer.length, chunk.dataLength - offset);
        System.arraycopy(chunk.buffer, offset, buffer, 0, count);
        offset += count;
        if (offset >= chunk.dataLength) {
            chunks.removeFirst();
            offset = 0;
        }
        return count;
    }

    @Override
    public synchronized void close() throws RemoteException {
        closed = true;
        chunks.clear();
        notifyAll();
    }
}
