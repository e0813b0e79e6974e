/*
 * Delivers an upload failure to the listener of its UploadCallback on whichever thread runs it;
 * UploadCallback posts it to the main thread. With no listener set it does nothing.
 */
package app.debug;

import com.uc.vidchat.business.debug.FileUploadManager;

import java.io.IOException;

public final class UploadFailureRunnable implements Runnable {
    public final UploadCallback owner;
    public final okhttp3.Call call;
    public final IOException error;

    public UploadFailureRunnable(UploadCallback uploadCallback, okhttp3.Call call, IOException error) {
        this.owner = uploadCallback;
        this.call = call;
        this.error = error;
    }

    @Override
    public final void run() {
        FileUploadManager.UploadCallback listener = this.owner.callback;
        if (listener != null) {
            ((LogUploadCallback) listener).onUploadFailed(this.call, this.error);
        }
    }
}
