package app.debug;

import android.util.Log;

import com.uc.vidchat.business.debug.FileUploadManager;

import java.io.IOException;

import p.S;
import p.U;

/**
 * Logs each upload outcome, then hands it on to the listener through a posted runnable rather than
 * calling it from here.
 */
public final class UploadCallback implements p.j_2 {
    public final FileUploadManager.UploadListener callback;

    public UploadCallback(FileUploadManager.UploadListener listener) {
        this.callback = listener;
    }

    @Override
    public void a(p.i_2 call, IOException e) {
        Log.e("LanTest", "upload fail", e);
        i.a.a.a.b_2.aS().u(new UploadFailureRunnable(this, call, e));
    }

    @Override
    public void a(p.i_2 call, S response) {
        String str;
        // The body source is always closed in the finally block, even when reading it fails.
        U u = response.NLa;
        if (u != null) {
            q.i_2 source = u.source();
            try {
                str = source.a(p.a.e_2.a(source, u.charset()));
            } finally {
                p.a.e_2.b(source);
            }
        } else {
            str = null;
        }
        // A missing body throws here, so neither runnable is posted and the listener hears
        // nothing.
        if (str == null) {
            throw new NullPointerException();
        }
        Log.v("LanTest", "onResponse :" + str);
        i.a.a.a.b_2.aS().u(new UploadSuccessRunnable(this, str, call));
    }
}
