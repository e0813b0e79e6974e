/*
 * Given a work number, asks for a log description in an input dialog shown through the debug
 * fragment's child fragment manager. The entered text and the work number then go to
 * WorkReportSubmitter.
 */
package app.debug;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class ReportDialogHandler<T> implements Consumer<String> {
    public final DebugViewModel viewModel;

    public ReportDialogHandler(DebugViewModel debugViewModel) {
        this.viewModel = debugViewModel;
    }

    @Override
    public final void accept(String workNumber) {
        // requireActivity throws when the fragment is not attached.
        FragmentActivity activity = this.viewModel.debugFragment.requireActivity();
        FragmentManager childFragmentManager = this.viewModel.debugFragment.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "mFragment.childFragmentManager");
        // The subscription, and with it the dialog setup, happens on the main thread.
        DebugTools.createInputObservable(activity, childFragmentManager, "", "log description").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new WorkReportSubmitter(this, workNumber));
    }
}
