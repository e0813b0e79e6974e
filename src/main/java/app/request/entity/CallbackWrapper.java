package app.request.entity;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;

import app.net.channel.aidl.NetworkListener;
import app.request.interceptor.RequestCallback;

/**
 * Carries a request's sequence number and hands its finish event to the caller's listener.
 */
public class CallbackWrapper implements RequestCallback {
    public final NetworkListener listener;
    public String seqNo;

    public CallbackWrapper(NetworkListener listener) {
        this.listener = listener;
    }

    public void onFinish(DefaultFinishEvent event) {
        if (listener != null) {
            try {
                listener.onFinished(event);
            } catch (RemoteException ignored) {
            }
        }
    }
}
