/*
 * Reacts to a work number by asking the user for a log description in an input dialog. The dialog
 * is hosted on the debug fragment's activity and child fragment manager. Each description is
 * passed, with the work number, to a LogUploadConsumer that does the upload.
 */
package app.debug;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class LogUploadTriggerConsumer<T> implements Consumer<String> {
    public final DebugViewModel viewModel;

    public LogUploadTriggerConsumer(DebugViewModel debugViewModel) {
        this.viewModel = debugViewModel;
    }

    @Override
    public final void accept(String workNumber) {
        FragmentActivity activity = this.viewModel.debugFragment.requireActivity();
        FragmentManager childFragmentManager = this.viewModel.debugFragment.getChildFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "mFragment.childFragmentManager");
        // The input observable is subscribed on the main thread, and each description it emits
        // starts one upload for this work number.
        DebugTools.createInputObservable(activity, childFragmentManager, "", "log description").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new LogUploadConsumer(this, workNumber));
    }
}
