/*
 * Delivers one received body chunk to a network listener. The chunk goes either as a progress
 * event carrying its bytes or is appended to a BodyStream that the listener receives once. The
 * shared stats' useInputStream flag picks the path. stats.inputStream persists across chunks, so
 * the chunks of one request must run one after another in arrival order.
 */
package app.net.repeat;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultProgressEvent;

import app.ralrotia.PooledBuffer;

import app.net.channel.aidl.NetworkListener;

import app.net.response.BodyStream;

public class DataProgressRunnable implements Runnable {
    public final ShareStats stats;
    public final int progress;
    public final PooledBuffer dataChunk;
    public final int contentLength;
    public final NetworkListener listener;

    public DataProgressRunnable(ShareStats stats, int progress, PooledBuffer dataChunk, int contentLength, NetworkListener listener) {
        this.stats = stats;
        this.progress = progress;
        this.dataChunk = dataChunk;
        this.contentLength = contentLength;
        this.listener = listener;
    }

    @Override
    public void run() {
        // In progress mode, each chunk becomes its own event carrying its length, the total
        // content length and the raw buffer.
        if (!stats.useInputStream) {
            DefaultProgressEvent event = new DefaultProgressEvent(progress, dataChunk.dataLength, contentLength, dataChunk.buffer);
            try {
                listener.onDataReceived(event);
            } catch (RemoteException remotexception) {
            }
        } else {
            try {
                // The first chunk creates the stream and configures it from the request config
                // with length, sequence number and read timeout. It writes the chunk before
                // handing the stream over, so the listener receives a stream that already holds
                // data.
                if (stats.inputStream == null) {
                    // First chunk: create the stream and hand it to the listener
                    stats.inputStream = new BodyStream();
                    BodyStream stream = stats.inputStream;
                    RequestConfig config = stats.config;
                    stream.contentLength = contentLength;
                    stream.seqNo = config.seqNo;
                    stream.rto = config.readTimeout;
                    stats.inputStream.write(dataChunk);
                    listener.onInputStream(stats.inputStream);
                } else {
                    stats.inputStream.write(dataChunk);
                }
            } catch (Exception e) {
                // Any failure, including one from the listener callback, closes an existing
                // stream, and the exception is not passed on.
                if (stats.inputStream != null) try {
                    stats.inputStream.close();
                } catch (RemoteException ignore) {
                }
            }
        }
    }
}
