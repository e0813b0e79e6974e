/*
 * Routes response events to a NetworkListener by a type code: dispatch casts the payload to the
 * class that callback expects and swallows RemoteException, so a failing remote listener does not
 * stop the caller.
 */
package app.net.response;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;

import app.net.channel.aidl.NetworkListener;

/**
 * Hands each part of a response to the caller's listener: the type says which callback gets the
 * payload.
 */
public class ResponseInfo {
    /**
     * The codes are single bits, but dispatch matches exactly one code; any other value, including
     * a combination, is ignored.
     */
    public static final byte TYPE_FINISH = 1;
    public static final byte TYPE_DATA = 2;
    public static final byte TYPE_RESPONSE_CODE = 4;
    public static final byte TYPE_INPUT_STREAM = 8;

    public final NetworkListener listener;

    public ResponseInfo(NetworkListener listener) {
        this.listener = listener;
    }

    public static void dispatch(ResponseInfo owner, byte type, Object payload) {
        NetworkListener listener = owner.listener;
        // With no listener every event is dropped silently.
        if (listener == null) {
            return;
        }
        try {
            switch (type) {
                case TYPE_FINISH:
                    listener.onFinished((DefaultFinishEvent) payload);
                    break;
                case TYPE_DATA:
                    listener.onDataReceived((DefaultProgressEvent) payload);
                    break;
                case TYPE_RESPONSE_CODE:
                    ParcelableHeader header = (ParcelableHeader) payload;
                    // The response code is read from the header itself and passed alongside it.
                    listener.onResponseCode(header.responseCode, header);
                    break;
                case TYPE_INPUT_STREAM:
                    listener.onInputStream((StreamResult) payload);
                    break;
                default:
                    break;
            }
        } catch (RemoteException ignored) {
        }
    }
}
