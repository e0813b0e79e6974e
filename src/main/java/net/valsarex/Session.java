package net.valsarex;

import app.config.ErrorInfo;
import app.config.ResultCallback;
import net.valsarex.entity.ConnectionType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A connection to one host ("name" or "name:port", port 80 by default), named in the logs by its
 * sequence id. Session events reach each app.config.ResultCallback together with the session they
 * concern: 512 when it connected, 256 when connecting failed, 2 when it was closed with notice.
 * Sessions order by their connection kind.
 */
public class Session implements Comparable<Session> {
    public static final int EVENT_CONNECTED = 512;
    public static final int EVENT_CONNECT_FAILED = 256;
    public static final int EVENT_DISCONNECTED = 2;

    public final String host;
    public final String seq;
    public ConnectionType connType = new ConnectionType(ConnectionType.Kind.SHORT_LINK);
    public Strategy policy;
    public final List<ResultCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile Socket socket;
    private volatile boolean available;

    public Session(String host, String seq) {
        this.host = host;
        this.seq = seq;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Connects on the calling thread and reports the outcome to the callbacks.
     */
    public void connect(int timeoutMs) {
        int colon = host.lastIndexOf(':');
        String name = colon > 0 ? host.substring(0, colon) : host;
        int port = colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : 80;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(name, port), timeoutMs);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            notifyEvent(EVENT_CONNECT_FAILED, new ErrorInfo(EVENT_CONNECT_FAILED, -1, e.getMessage()));
            return;
        }
        socket = s;
        available = true;
        notifyEvent(EVENT_CONNECTED, null);
    }

    /**
     * Closes the connection; with notify the callbacks are told it was lost.
     */
    public void close(boolean notify) {
        available = false;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (notify) {
            notifyEvent(EVENT_DISCONNECTED, null);
        }
    }

    private void notifyEvent(int eventType, ErrorInfo info) {
        for (ResultCallback callback : callbacks) {
            callback.onResult(this, eventType, info);
        }
    }

    @Override
    public int compareTo(Session other) {
        return connType.getKind().compareTo(other.connType.getKind());
    }

    @Override
    public String toString() {
        return "Session[" + host + "|" + seq + "]";
    }
}
