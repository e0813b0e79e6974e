/*
 * Serves a connection handle that a remote caller queries for status, description, headers, body
 * stream and stored body, or asks to cancel. onTransact dispatches on the transaction number and
 * casts this to SyncResponse, so the concrete object must be a SyncResponse or every handled call
 * fails with ClassCastException. Status, description and headers wait on headerLatch, and the
 * stream waits on bodyLatch, so those replies stay pending on the binder thread until the matching
 * latch opens. Codes 5 and 6 return without waiting.
 */
package net.talletra.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.net.response.CancelableFuture;
import app.net.response.StreamResult;
import app.net.response.SyncResponse;
import net.talletra.data.ResponseBody;

import java.util.List;
import java.util.Map;

public interface Connection extends IInterface {
    StreamResult getInputStream() throws RemoteException;

    int getStatusCode() throws RemoteException;

    Map<String, List<String>> getHeaders() throws RemoteException;

    abstract class Stub extends Binder implements Connection {
        public Stub() {
            attachInterface(this, "anetwork.channel.aidl.Connection");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled case checks the interface token first and writes writeNoException before
         * its payload, so the caller's readException finds a clean header; numbers with no case go
         * to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                // Answers the descriptor query that Binder uses to identify the interface, without
                // a token check.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("anetwork.channel.aidl.Connection");
                    result = true;
                    break;
                case 2: {
                    data.enforceInterface("anetwork.channel.aidl.Connection");
                    SyncResponse connection = (SyncResponse) this;
                    // blocks until the response headers have arrived
                    connection.awaitLatch(connection.headerLatch);
                    int _result = connection.statusCode;
                    reply.writeNoException();
                    reply.writeInt(_result);
                    result = true;
                    break;
                }
                case 3: {
                    data.enforceInterface("anetwork.channel.aidl.Connection");
                    SyncResponse connection = (SyncResponse) this;
                    connection.awaitLatch(connection.headerLatch);
                    String _result2 = connection.desc;
                    reply.writeNoException();
                    reply.writeString(_result2);
                    result = true;
                    break;
                }
                case 4: {
                    data.enforceInterface("anetwork.channel.aidl.Connection");
                    SyncResponse connection = (SyncResponse) this;
                    connection.awaitLatch(connection.headerLatch);
                    Map<String, List<String>> _result3 = connection.header;
                    reply.writeNoException();
                    // writeMap sends the header map as it is, and a null map crosses as null.
                    reply.writeMap(_result3);
                    result = true;
                    break;
                }
                case 1: {
                    data.enforceInterface("anetwork.channel.aidl.Connection");
                    SyncResponse connection = (SyncResponse) this;
                    // blocks until the body stream is available
                    connection.awaitLatch(connection.bodyLatch);
                    IInterface _result4 = connection.inputStream;
                    reply.writeNoException();
                    // A null stream crosses as a null binder, so the caller receives null rather
                    // than an error.
                    reply.writeStrongBinder(_result4 != null ? _result4.asBinder() : null);
                    result = true;
                    break;
                }
                case 5:
                    data.enforceInterface("anetwork.channel.aidl.Connection");
                    ResponseBody _body = ((SyncResponse) this).body;
                    reply.writeNoException();
                    // Writes a presence flag, either 1 followed by the serialized body or 0 alone,
                    // so the reader knows whether a Serializable follows.
                    if (_body != null) {
                        reply.writeInt(1);
                        reply.writeSerializable(_body);
                    } else {
                        reply.writeInt(0);
                    }
                    result = true;
                    break;
                case 6:
                    data.enforceInterface("anetwork.channel.aidl.Connection");
                    // Cancels the pending task with interruption allowed, and skips the cancel
                    // when there is no task; the reply carries no result either way, and the task
                    // must be a CancelableFuture at runtime.
                    ParcelableFuture future = ((SyncResponse) this).task;
                    if (future != null) {
                        ((CancelableFuture) future).cancel(true);
                    }
                    reply.writeNoException();
                    result = true;
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return result;
        }
    }
}
