package app.debug;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class WorkReportSubmitter<T> implements Consumer<String> {
    public final String $workNumber;
    public final ReportDialogHandler this$0;

    public WorkReportSubmitter(ReportDialogHandler handler, String waiterWorker) {
        this.this$0 = handler;
        this.$workNumber = waiterWorker;
    }

    @Override
    public final void accept(String it) {
        DebugViewModel debugViewModel = this.this$0.viewModel;
        String waiterWorker = this.$workNumber;
        Intrinsics.checkNotNullExpressionValue(waiterWorker, "workNumber");
        Intrinsics.checkNotNullExpressionValue(it, "desc");
        // Uploads with the work number captured at construction and the description typed in the
        // dialog. A null in either ends in the Kotlin check.
        debugViewModel.uploadJallania(waiterWorker, it);
    }
}
