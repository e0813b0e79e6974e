/*
 * Lets a caller pull a response body in chunks from another process through Binder. asInterface
 * returns the local object when the binder lives in this process, and otherwise wraps it in Proxy.
 * Proxy packs the arguments into a Parcel, runs a synchronous transaction and unpacks the reply.
 * Both sides must agree on the descriptor string and on the transaction numbers: 1 for read and 2
 * for isCompleted.
 */
package net.talletra.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BodyHandler extends IInterface {
    boolean isCompleted() throws RemoteException;

    int read(byte[] buffer) throws RemoteException;

    abstract class Stub extends Binder implements BodyHandler {

        /**
         * A null binder yields null, and a local object registered under the same descriptor is
         * returned directly, so callers in the same process skip parceling.
         */
        public static BodyHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("anetwork.channel.aidl.ParcelableBodyHandler");
            if (iInterface != null && (iInterface instanceof BodyHandler)) {
                return (BodyHandler) iInterface;
            }
            return new Proxy(iBinder);
        }

        private static class Proxy implements BodyHandler {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean isCompleted() throws RemoteException {
                boolean completed = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("anetwork.channel.aidl.ParcelableBodyHandler");
                    // Flag 0 makes the call synchronous, so the reply is filled before
                    // readException runs; readException rethrows any exception the remote side
                    // recorded.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        completed = true;
                    }
                    return completed;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int read(byte[] buffer) throws RemoteException {
                int count;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("anetwork.channel.aidl.ParcelableBodyHandler");
                    // The buffer is sent with its length, and the reply's bytes are later copied
                    // back into this same array.
                    data.writeByteArray(buffer);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The reply holds the count first, then the bytes. readByteArray throws if the
                    // returned length differs from buffer's length.
                    count = reply.readInt();
                    reply.readByteArray(buffer);
                    return count;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
