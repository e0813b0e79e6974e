/*
 * Receives the description typed into the dialog opened by ReportDialogHandler and calls the view
 * model's uploadJallania with the work number captured at construction and that description.
 */
package app.debug;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class WorkReportSubmitter<T> implements Consumer<String> {
    public final String workNumber;
    public final ReportDialogHandler handler;

    public WorkReportSubmitter(ReportDialogHandler handler, String workNumber) {
        this.handler = handler;
        this.workNumber = workNumber;
    }

    @Override
    public final void accept(String desc) {
        DebugViewModel debugViewModel = this.handler.viewModel;
        String workNumber = this.workNumber;
        // Both checks throw on null, so uploadJallania never receives a null work number or
        // description.
        Intrinsics.checkNotNullExpressionValue(workNumber, "workNumber");
        Intrinsics.checkNotNullExpressionValue(desc, "desc");
        debugViewModel.uploadJallania(workNumber, desc);
    }
}
