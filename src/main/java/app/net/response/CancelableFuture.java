/*
 * Exposes a wrapped Future through the ParcelableFuture stub so that cancel requests are forwarded
 * to it.
 */
package app.net.response;

import anetwork.channel.aidl.NetworkResponse;

import net.talletra.aidl.ParcelableFuture;
import net.talletra.api.FutureResult;

import java.util.concurrent.Future;

public class CancelableFuture extends ParcelableFuture.Stub {

    public Future<FutureResult> future;
    public NetworkResponse response;

    public CancelableFuture(Future<FutureResult> future) {
        this.future = future;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // With no future there is nothing to stop, so cancel reports success.
        if (this.future == null) return true;
        return this.future.cancel(mayInterruptIfRunning);
    }

}
