package app.debug;

import android.content.Context;
import android.widget.Toast;

import app.base.toast.ToastUtil;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.SoftReference;

public final class SendResultToastConsumer2<T> implements Consumer<Boolean> {
    public final DebugViewModel viewModel;

    public SendResultToastConsumer2(DebugViewModel debugViewModel) {
        this.viewModel = debugViewModel;
    }

    @Override
    public final void accept(Boolean bool) {
        Context context = DebugViewModel.requireFragment(this.viewModel).requireContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "mFragment.requireContext()");
        Intrinsics.checkExpressionValueIsNotNull(bool, "aBoolean");
        // Any true shows success; false shows failure.
        String str = bool.booleanValue() ? "Send success" : "Send Fail";
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        // This uses the same shared cached toast as the other debug consumers, so a newer message
        // replaces the text of one still on screen.
        SoftReference<Toast> softReference = ToastUtil.toastRef;
        Toast toast;
        // Reuse the cached toast if it is still alive, otherwise create and cache a new one
        if (softReference != null && softReference.get() != null) {
            SoftReference<Toast> currentReference = ToastUtil.toastRef;
            if (currentReference == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            toast = currentReference.get();
            if (toast == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            toast.setDuration(0);
            toast.setText(str);
        } else {
            // 0 is Toast.LENGTH_SHORT, matching the reuse branch.
            toast = Toast.makeText(applicationContext, str, 0);
            ToastUtil.toastRef = new SoftReference<>(toast);
            Intrinsics.checkExpressionValueIsNotNull(toast, "toast");
        }
        toast.show();
    }
}
