/*
 * Shows a short toast saying whether a send succeeded, reusing one Toast cached in
 * ToastUtil.toastRef across calls. The two branches differ only in their text. A cached toast has
 * its text and duration replaced, so repeated results update one toast instead of creating new
 * ones. A null Boolean makes the first check throw.
 */
package app.debug;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.SoftReference;

import app.base.toast.ToastUtil;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

/**
 * 弹窗消息
 */
public final class ToastNotifier<T> implements Consumer<Boolean> {
    public final DebugViewModel viewModel;

    @Override
    public final void accept(Boolean sent) {
        String message;
        Toast toast;
        SoftReference<Toast> reference;
        Intrinsics.checkNotNullExpressionValue(sent, "it");
        if (sent) {
            Context context = viewModel.debugFragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "mFragment.requireContext()");
            message = "Send Success";
            // The toast is built from the application context, so the static cache does not keep
            // the fragment's Activity reachable.
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
            SoftReference<Toast> toastRef = ToastUtil.toastRef;
            // The cache misses when no reference exists or its softly held toast has been cleared
            // by the garbage collector; a new toast is then made and stored.
            if (toastRef == null || toastRef.get() == null) {
                toast = Toast.makeText(applicationContext, "Send Success", Toast.LENGTH_SHORT);
                reference = new SoftReference<>(toast);
                ToastUtil.toastRef = reference;
                Intrinsics.checkNotNullExpressionValue(toast, "toast");
            } else {
                SoftReference<Toast> currentRef = ToastUtil.toastRef;
                // The field is read again; if the referent was cleared after the check above,
                // these lines throw instead of making a new toast.
                if (currentRef == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                toast = currentRef.get();
                if (toast == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // Reusing the toast means only its duration and text change.
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(message);
            }
        } else {
            // Same steps as the success branch, with the failure text.
            Context context = viewModel.debugFragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "mFragment.requireContext()");
            message = "Send Fail, Please try";
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
            SoftReference<Toast> toastRef = ToastUtil.toastRef;
            if (toastRef == null || toastRef.get() == null) {
                toast = Toast.makeText(applicationContext, "Send Fail, Please try", Toast.LENGTH_SHORT);
                reference = new SoftReference<>(toast);
                ToastUtil.toastRef = reference;
                Intrinsics.checkNotNullExpressionValue(toast, "toast");
            } else {
                SoftReference<Toast> currentRef = ToastUtil.toastRef;
                if (currentRef == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                toast = currentRef.get();
                if (toast == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText(message);
            }
        }
        // Shows whichever toast was created or reused above.
        toast.show();
    }

    public ToastNotifier(DebugViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
