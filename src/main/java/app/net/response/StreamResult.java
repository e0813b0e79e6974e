package app.net.response;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A response body that can be read across processes, chunk by chunk.
 */
public interface StreamResult extends IInterface {
    int read(byte[] buffer) throws RemoteException;

    void close() throws RemoteException;
}
