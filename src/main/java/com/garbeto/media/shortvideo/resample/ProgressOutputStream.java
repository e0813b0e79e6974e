/*
 * Wraps another OutputStream and forwards each write, flush and close to it. It keeps a running
 * count of bytes written and reports that count to an optional listener after every write. When
 * the wrapped stream is null, every operation returns without doing anything.
 */
package com.garbeto.media.shortvideo.resample;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 计算并传出写入进度
 *
 */

public class ProgressOutputStream extends OutputStream {

    public interface ProgressListener {
        void onBytesWritten(long numBytes);
    }

    public OutputStream out;
    public ProgressListener progressListener;
    /**
     * Cumulative across all write overloads and never reset, so the listener receives the total
     * since construction, not the size of the last write.
     */
    public long bytesWritten;

    public ProgressOutputStream(OutputStream out) {
        this.out = out;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void close() throws IOException {
        if (out == null) return;
        out.close();
    }

    @Override
    public void flush() throws IOException {
        if (out == null) return;
        out.flush();
    }

    @Override
    public void write(int data) throws IOException {
        if (out == null) return;
        // The count is raised before the wrapped write, so if that write throws, the count already
        // includes these bytes; the other overloads do the same.
        bytesWritten += 1;
        out.write(data);
        if (progressListener != null) {
            progressListener.onBytesWritten(bytesWritten);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        if (out == null) return;
        bytesWritten += buffer.length;
        out.write(buffer);
        if (progressListener != null) {
            progressListener.onBytesWritten(bytesWritten);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (out == null) return;
        bytesWritten += count;
        out.write(buffer, offset, count);
        if (progressListener != null) {
            progressListener.onBytesWritten(bytesWritten);
        }
    }
}
