/*
 * Passes a response status code and headers to a network listener, wrapped as a ParcelableHeader.
 * The shared stats argument is accepted but not stored.
 */
package app.net.repeat;

import android.os.RemoteException;

import anetwork.channel.aidl.ParcelableHeader;

import app.net.channel.aidl.NetworkListener;

import java.util.Map;

public class HeaderNotifier implements Runnable {

    public final NetworkListener listener;
    public final int status;
    public final Map headers;

    public HeaderNotifier(ShareStats shareStats, NetworkListener listener, int status, Map headers) {
        this.listener = listener;
        this.status = status;
        this.headers = headers;
    }

    @Override
    public void run() {
        try {
            // A RemoteException from the listener is swallowed, so the task completes normally.
            listener.onResponseCode(status, new ParcelableHeader(status, headers));
        } catch (RemoteException ignore) {
        }
    }
}
