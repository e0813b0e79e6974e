/*
 * Turns a send outcome into a short toast that reads success or failure. It shares ToastUtil's
 * cached toast with ResultToastConsumer. A cached toast that is still alive gets its text and
 * duration replaced and is shown again. When the soft reference is missing or cleared, a new toast
 * is made from the application context and cached.
 */
package app.debug;

import android.content.Context;
import android.widget.Toast;

import app.base.toast.ToastUtil;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.SoftReference;

public final class SendResultToastConsumer<T> implements Consumer<Boolean> {
    public final DebugViewModel viewModel;

    public SendResultToastConsumer(DebugViewModel debugViewModel) {
        this.viewModel = debugViewModel;
    }

    @Override
    public final void accept(Boolean sent) {
        Context context = this.viewModel.debugFragment.requireContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "mFragment.requireContext()");
        // A null outcome is rejected here, before it would be unboxed on the next line.
        Intrinsics.checkExpressionValueIsNotNull(sent, "aBoolean");
        String message = sent.booleanValue() ? "Send success" : "Send Fail";
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        SoftReference<Toast> softReference = ToastUtil.toastRef;
        Toast toast;
        // Reuse the cached toast if it is still alive, otherwise create and cache a new one
        if (softReference != null && softReference.get() != null) {
            SoftReference<Toast> currentReference = ToastUtil.toastRef;
            if (currentReference == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Reading the reference again can still give null if the toast is cleared after the
            // check. throwNpe then ends the call and no toast is shown.
            toast = currentReference.get();
            if (toast == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(message);
        } else {
            toast = Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT);
            ToastUtil.toastRef = new SoftReference<>(toast);
            Intrinsics.checkExpressionValueIsNotNull(toast, "toast");
        }
        toast.show();
    }
}
