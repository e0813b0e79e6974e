/*
 * Fetches the device advertising ID by binding to the Google Play services identifier service and
 * making one raw Binder call on it. queryAdvertisingId binds with an AdIdConnection, then blocks
 * on that connection's one-slot queue until onServiceConnected hands over the IBinder. It wraps
 * the binder in an AdIdBinder and sends transaction code 1 with the service's interface token,
 * reading the ID string from the reply. The connection is unbound in a finally block whether the
 * call succeeds or throws. ServiceConnection callbacks arrive on the main thread, so the blocking
 * wait must run on another thread.
 */
package app.attr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.packages.CommonUtils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Advertising id client.
 *
 */
public class AdvertisingIdClient {

    /**
     * Query advertising id.
     *
     * @param context the context
     * @return the advertising id info
     */
    public final AdIdInfo queryAdvertisingId(Context context) throws RemoteException, InterruptedException {
        AdIdConnection connection = new AdIdConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when the service cannot be found or bound; then nothing needs
        // unbinding and the method returns null.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                if (connection.bound) {
                    throw new IllegalStateException();
                }
                connection.bound = true;
                // Blocks until onServiceConnected puts the binder in the queue; an interrupt ends
                // the wait with InterruptedException, and the outer finally still unbinds.
                IBinder service = connection.binderQueue.take();
                AdIdBinder adIdBinder = new AdIdBinder(service);
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id;
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal" +
                            ".IAdvertisingIdService");
                    adIdBinder.binder.transact(1, data, reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply,
                    // before the ID string is read.
                    reply.readException();
                    id = reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return new AdIdInfo(id);
            } finally {
                context.unbindService(connection);
            }
        }
        return null;
    }

    /**
     * The type Advertising id info.
     */
    public class AdIdInfo {
        /**
         * Holds the string read from the reply, which is null if the service wrote a null string.
         */
        public String advertisingId;

        /**
         * Instantiates a new Advertising id info.
         *
         * @param advertisingId the advertising id
         */
        public AdIdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

    }

    /**
     * The type Ad id connection.
     */
    private class AdIdConnection implements ServiceConnection {
        public boolean bound = false;
        /**
         * Capacity 1: it carries the single binder from the callback thread to the caller waiting
         * in queryAdvertisingId.
         */
        public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (Exception e) {
                CommonUtils.logWtf("Attr-1.2.8", "", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }


    /**
     * The type Ad id binder.
     */
    private class AdIdBinder implements IInterface {
        public IBinder binder;

        /**
         * Instantiates a new Ad id binder.
         *
         * @param pBinder the p binder
         */
        public AdIdBinder(IBinder pBinder) {
            this.binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }
    }

}
