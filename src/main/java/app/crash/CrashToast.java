/*
 * A Runnable that shows the crash tips message as a long, centred toast from whatever thread runs
 * it, then sets CrashHandler.crashing. It reads the Application from CrashHandler.mApplication,
 * and logs any failure under CrashHandler.TAG instead of letting it escape.
 */
package app.crash;

import android.app.Application;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.uc.framework.R;

import kotlin.jvm.internal.Intrinsics;

public final class CrashToast implements Runnable {

    public static final CrashToast INSTANCE = new CrashToast();

    @Override
    public void run() {
        try {
            // Toast needs a Looper on the calling thread. prepare throws if this thread already
            // has one, and that exception is logged by the catch below.
            Looper.prepare();
            Application toastContext = CrashHandler.mApplication;
            // With no application set this throws, the catch logs it, and no toast is shown.
            if (toastContext == null)
                Intrinsics.throwUninitializedPropertyAccessException("mApplication");
            Application tipsSource = CrashHandler.mApplication;
            if (tipsSource == null)
                Intrinsics.throwUninitializedPropertyAccessException("mApplication");
            Toast toast = Toast.makeText(toastContext, tipsSource.getString(R.string.crash_handle_tips), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // loop blocks until this thread's looper quits. crashing is set only after that, and
            // never if the loop does not return.
            Looper.loop();
            CrashHandler.crashing = true;
        } catch (Exception e) {
            String tag = CrashHandler.TAG;
            Log.e(tag, "handleException Toast error" + e);
        }
    }
}
