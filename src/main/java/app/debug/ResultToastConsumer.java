/*
 * Handles a string result on the debug screen. A non-empty result is saved under a fixed
 * preference key and becomes the view model's feed URL. An empty one only shows a short fixed
 * toast. The toast comes from ToastUtil's shared soft reference, so a toast that is still alive
 * gets new text instead of a second toast being created.
 */
package app.debug;

import android.content.Context;
import android.widget.Toast;

import app.packages.CommonUtils;
import app.prefs2.AppPreferences;
import app.base.toast.ToastUtil;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.SoftReference;

public final class ResultToastConsumer<T> implements Consumer<String> {
    public final DebugViewModel viewModel;

    public ResultToastConsumer(DebugViewModel debugViewModel) {
        this.viewModel = debugViewModel;
    }

    @Override
    public final void accept(String result) {
        // The same isNotEmpty test chooses this branch and guards the feed URL update below, so
        // both steps see the same result for a given string.
        if (CommonUtils.isNotEmpty(result)) {
            Intrinsics.checkExpressionValueIsNotNull(result, "result");
            AppPreferences.Companion.putString("7da7a15d6717eb9306bf21436c00f4cb", result);
        } else {
            Context context = this.viewModel.debugFragment.requireContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "mFragment.requireContext()");
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
            // The static reference is read once here for the check and again inside the branch, so
            // the throwNpe paths only run if the field or its toast becomes null between the two
            // reads.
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
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setText("Go to hell");
            } else {
                // The new toast is built on the application context, so the cached instance does
                // not hold on to the fragment's context.
                toast = Toast.makeText(applicationContext, "Go to hell", Toast.LENGTH_SHORT);
                ToastUtil.toastRef = new SoftReference<>(toast);
                Intrinsics.checkExpressionValueIsNotNull(toast, "toast");
            }
            toast.show();
        }
        // Only a non-empty result replaces the feed URL.
        if (CommonUtils.isNotEmpty(result)) {
            this.viewModel.getFeedUrl().set(result);
        }
    }
}
