package app.net.channel.aidl;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;

import app.net.response.StreamResult;

/**
 * The caller's side of a request made through the network channel: response code and headers,
 * body chunks or the body stream, then the finish event.
 */
public interface NetworkListener {
    void onResponseCode(int code, ParcelableHeader header) throws RemoteException;

    void onDataReceived(DefaultProgressEvent event) throws RemoteException;

    void onInputStream(StreamResult stream) throws RemoteException;

    void onFinished(DefaultFinishEvent event) throws RemoteException;
}
