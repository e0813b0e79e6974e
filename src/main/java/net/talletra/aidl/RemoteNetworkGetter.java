/*
 * Binder service that hands a caller one of two network interfaces as a binder. Transaction 1
 * reads an int selector and passes NetworkGetterStub's service to NetworkService.a or
 * NetworkService.b. The Stub therefore works only when the concrete object is a NetworkGetterStub.
 */
package net.talletra.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import anetwork.channel.aidl.NetworkService;

public interface RemoteNetworkGetter extends IInterface {
    abstract class Stub extends Binder implements RemoteNetworkGetter {
        public Stub() {
            attachInterface(this, "anetwork.channel.aidl.IRemoteNetworkGetter");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("anetwork.channel.aidl.IRemoteNetworkGetter");
                    return true;
                case 1:
                    data.enforceInterface("anetwork.channel.aidl.IRemoteNetworkGetter");
                    int selector = data.readInt();
                    NetworkGetterStub stub = (NetworkGetterStub) this;
                    // Only a selector of exactly 1 takes a; 0, 2 or any other value takes b.
                    IInterface network = selector == 1 ? NetworkService.a(stub.service) : NetworkService.b(stub.service);
                    reply.writeNoException();
                    // A null result goes back as a null binder rather than as an error.
                    reply.writeStrongBinder(network != null ? network.asBinder() : null);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
