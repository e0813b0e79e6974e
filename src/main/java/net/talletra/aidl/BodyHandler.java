package net.talletra.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BodyHandler extends IInterface {
    boolean isCompleted() throws RemoteException;

    int read(byte[] bArr) throws RemoteException;

    abstract class Stub extends Binder implements BodyHandler {

        /**
         * Returns the local object when the binder lives in this process, otherwise a proxy. A
         * null binder gives null.
         */
        public static BodyHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Must equal the descriptor the remote stub attaches, or the server's interface check
            // rejects the calls.
            IInterface iInterface = iBinder.queryLocalInterface("anetwork.channel.aidl.ParcelableBodyHandler");
            if (iInterface != null && (iInterface instanceof BodyHandler)) {
                return (BodyHandler) iInterface;
            }
            return new Proxy2(iBinder);
        }

        private static class Proxy2 implements BodyHandler {
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean isCompleted() throws RemoteException {
                boolean z = false;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("anetwork.channel.aidl.ParcelableBodyHandler");
                    // Code 2 is isCompleted, and any nonzero reply int means true.
                    this.remote.transact(2, obtain, obtain2, 0);
                    // Rethrows any exception the remote side wrote, before the result is read.
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    // Parcels come from a pool. Recycling them in finally returns them even when
                    // transact throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int read(byte[] bArr) throws RemoteException {
                int readInt;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("anetwork.channel.aidl.ParcelableBodyHandler");
                    // The buffer goes out with its length and comes back filled in place.
                    obtain.writeByteArray(bArr);
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    // The reply holds the count first, then the bytes. readByteArray throws if the
                    // returned length differs from bArr's length.
                    readInt = obtain2.readInt();
                    obtain2.readByteArray(bArr);
                    return readInt;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
