/*
 * Shows a short toast with the login error text for one error code; LoginRepository.onLoginError
 * posts it to the Android main thread. The text comes from the repository's getErrorMessage. The
 * Toast is shared through ToastUtil's soft reference, so later messages update the same Toast
 * object while it survives.
 */
package app.usercenter.login.model;

import android.content.Context;
import android.widget.Toast;

import app.base.toast.ToastUtil;
import app.packages.CommonUtils;

import java.lang.ref.SoftReference;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorToastRunnable implements Runnable {

    public ErrorToastRunnable(LoginRepository loginRepository, long errorCode) {
        this.repository = loginRepository;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        Context context = CommonUtils.get();
        Intrinsics.checkExpressionValueIsNotNull(context, "ApplicationContext.get()");
        // getErrorMessage does not return null, because it falls back to a generic string
        // resource.
        String text = this.repository.getErrorMessage(this.errorCode);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        // Reuse the cached toast while it is still alive, otherwise create and cache a new one
        SoftReference<Toast> toastRef = ToastUtil.toastRef;
        Toast toast;
        if (toastRef != null && toastRef.get() != null) {
            // The field is read a second time here, and the checks below throw if the reference or
            // its toast has been cleared since the first read.
            SoftReference<Toast> cachedRef = ToastUtil.toastRef;
            if (cachedRef == null) {
                Intrinsics.throwNpe();
            }
            toast = cachedRef.get();
            if (toast == null) {
                Intrinsics.throwNpe();
            }
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(text);
        } else {
            toast = Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT);
            // Only a soft reference is kept, so the garbage collector may reclaim the toast, and
            // the next error then builds a new one.
            ToastUtil.toastRef = new SoftReference<>(toast);
            Intrinsics.checkExpressionValueIsNotNull(toast, "toast");
        }
        toast.show();
    }

    public final LoginRepository repository;
    public final long errorCode;
}
