/*
 * Turns the upload response text into a listener call: the body is parsed as
 * FileUploadManager.FileResponse and its URL goes to onUploadSuccess. A null parse result or any
 * exception becomes onUploadFailed, with non-IO exceptions wrapped in a "network error"
 * IOException.
 */
package app.debug;

import f.r.e.holder.SharedClientHolder;

import com.uc.vidchat.business.debug.FileUploadManager;

import java.io.IOException;

public final class UploadSuccessRunnable implements Runnable {
    public final UploadCallback owner;
    public final String responseBody;
    public final okhttp3.Call call;

    public UploadSuccessRunnable(UploadCallback uploadCallback, String responseBody, okhttp3.Call call) {
        this.owner = uploadCallback;
        this.responseBody = responseBody;
        this.call = call;
    }

    @Override
    public final void run() {
        if (this.owner.callback != null) {
            // The try also covers onUploadSuccess, so an exception thrown by the listener there
            // comes back to the same listener as a failure.
            try {
                FileUploadManager.FileResponse fileResponse = SharedClientHolder.getClient().fromJson(this.responseBody, FileUploadManager.FileResponse.class);
                if (fileResponse != null) {
                    ((LogUploadCallback) this.owner.callback).onUploadSuccess(this.call, fileResponse.getUrl());
                } else {
                    ((LogUploadCallback) this.owner.callback).onUploadFailed(this.call, new IOException("network error"));
                }
            } catch (Exception e) {
                // any failure while handling the body is reported to the listener as a failure
                ((LogUploadCallback) this.owner.callback).onUploadFailed(this.call, e instanceof IOException ? (IOException) e : new IOException("network error", e));
            }
        }
    }
}
