/*
 * Serves a cancellable request future over Binder. onTransact casts this to CancelableFuture and
 * handles cancel, isCancelled, isDone and a timed get as codes 1 to 4. These read the object's
 * future field and, when that field is null, its stored response. A null future reports both
 * cancelled and done, so a caller polling either flag gets an immediate true when nothing is
 * pending.
 */
package net.talletra.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import anetwork.channel.aidl.NetworkResponse;
import net.talletra.api.FutureResult;
import app.net.response.CancelableFuture;
import net.valsarex.util.LogUtil;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface ParcelableFuture extends IInterface {
    boolean cancel(boolean mayInterruptIfRunning) throws RemoteException;

    abstract class Stub extends Binder implements ParcelableFuture {
        public Stub() {
            attachInterface(this, "anetwork.channel.aidl.ParcelableFuture");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("anetwork.channel.aidl.ParcelableFuture");
                    result = true;
                    break;
                case 1:
                    data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
                    // Booleans travel as ints: any nonzero value means true, and the result goes
                    // back as 1 or 0.
                    boolean _arg0 = (data.readInt() != 0);
                    boolean _result = ((CancelableFuture) this).cancel(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    result = true;
                    break;
                case 2: {
                    data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
                    Future<FutureResult> future = ((CancelableFuture) this).future;
                    // without a pending future the request counts as cancelled
                    boolean _result1 = future == null ? true : future.isCancelled();
                    reply.writeNoException();
                    reply.writeInt(_result1 ? 1 : 0);
                    result = true;
                    break;
                }
                case 3: {
                    data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
                    Future<FutureResult> future = ((CancelableFuture) this).future;
                    boolean _result2 = future == null ? true : future.isDone();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    result = true;
                    break;
                }
                case 4: {
                    data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
                    // The timeout is in milliseconds; with 3000, the binder thread blocks for up
                    // to three seconds in future.get before it falls back.
                    long timeout = data.readLong();
                    CancelableFuture cancelableFuture = (CancelableFuture) this;
                    Future<FutureResult> future = cancelableFuture.future;
                    NetworkResponse response;
                    // Without a future the stored response is returned, and when that is also null
                    // a new NetworkResponse built from -201 is sent instead.
                    if (future == null) {
                        response = cancelableFuture.response;
                        if (response == null) {
                            response = new NetworkResponse(-201);
                        }
                    } else {
                        try {
                            response = (NetworkResponse) future.get(timeout, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            // A "NO SUPPORT" message, matched without regard to case, only adds a
                            // log entry before the same fallback.
                            if ("NO SUPPORT".equalsIgnoreCase(e.getMessage())) {
                                LogUtil.error("anet.ParcelableFutureResponse",
                                        "[get]\u6709listener\u5c06\u4e0d\u652f\u6301future.get()\u65b9\u6cd5\uff0c\u5982\u6709\u9700\u8981\u8bf7listener\u4f20\u5165null",
                                        null, e, new Object[0]);
                            }
                            response = new NetworkResponse(-201);
                        }
                    }
                    reply.writeNoException();
                    // future.get may return null, in which case only the 0 flag is written;
                    // otherwise a 1 comes before the parceled response.
                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    result = true;
                    break;
                }
                default:
                    // Unknown codes go to Binder's default handling.
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }
    }
}
