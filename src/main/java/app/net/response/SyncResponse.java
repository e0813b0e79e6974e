/*
 * Turns asynchronous stream and response callbacks into blocking getters for a synchronous caller.
 * onStreamReady and onResponse fill the fields and count down two latches. getInputStream waits on
 * bodyLatch, while getStatusCode and getHeaders wait on headerLatch, each through awaitLatch,
 * which bounds the wait using config.
 */
package app.net.response;

import android.os.RemoteException;

import net.valsarex.util.StatusText;

import app.net.repeat.RequestConfig;

import net.talletra.aidl.Connection;
import net.talletra.aidl.ParcelableFuture;
import app.net.response.StreamResult;

import net.talletra.api.Cancelable;
import net.talletra.api.NetworkInfo2;
import net.talletra.api.ResponseListener;
import net.talletra.api.StatusListener;

import net.talletra.data.ResponseBody;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SyncResponse extends Connection.Stub implements Cancelable, ResponseListener,
        StatusListener {
    public BodyStream inputStream;
    public int statusCode;
    public String desc;
    public Map<String, List<String>> header;
    public ResponseBody body;
    /**
     * Released only by onResponse, so the status and header getters block until the final response
     * arrives.
     */
    public CountDownLatch headerLatch = new CountDownLatch(1);
    /**
     * Released by whichever of onStreamReady or onResponse comes first, so getInputStream returns
     * the stream, or null if the response came before any stream.
     */
    public CountDownLatch bodyLatch = new CountDownLatch(1);
    public ParcelableFuture task;
    public RequestConfig config;

    public SyncResponse(RequestConfig config) {
        this.config = config;
    }

    @Override
    public void onStreamReady(StreamResult from, Object extra) {
        this.inputStream = (BodyStream) from;
        this.bodyLatch.countDown();
    }
    @Override
    public void onResponse(NetworkInfo2 from, Object extra) {
        this.statusCode = from.getCode();
        // Falls back to the standard text for the status code when the response carries no
        // description.
        this.desc = from.getDesc() == null ? StatusText.getMessage(this.statusCode) : from.getDesc();
        this.body = from.getError();
        // A stream delivered earlier is told through markEnd that the response is complete.
        if (this.inputStream != null) {
            this.inputStream.markEnd();
        }
        this.bodyLatch.countDown();
        this.headerLatch.countDown();
    }



    @Override
    public StreamResult getInputStream() throws RemoteException {
        this.awaitLatch(bodyLatch);
        return this.inputStream;
    }
    @Override
    public int getStatusCode() throws RemoteException {
        this.awaitLatch(this.headerLatch);
        return this.statusCode;
    }

    public ResponseBody getBody() {
        return this.body;
    }
    @Override
    public Map<String, List<String>> getHeaders() throws RemoteException {
        this.awaitLatch(this.headerLatch);
        return this.header;
    }

    // Waits for every retry's timeout plus one second; on timeout the pending request is cancelled.
    public final void awaitLatch(CountDownLatch latch) throws RemoteException {
        try {
            // For example, a timeout of 10000 and a maxRetryTime of 2 give 10000 * 3 + 1000 =
            // 31000 ms.
            if (!latch.await(this.config.timeout * (this.config.maxRetryTime + 1) + 1000, TimeUnit.MILLISECONDS)) {
                if (this.task != null) {
                    ((CancelableFuture) this.task).cancel(true);
                }
                throw new RemoteException("wait time out");
            }
        } catch (InterruptedException e) {
            throw new RemoteException("thread interrupt");
        }
    }

}
