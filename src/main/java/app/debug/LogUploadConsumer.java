/*
 * Takes the log description the user typed and starts a log upload for the work number given at
 * construction. It marks the parent's view model busy, then builds a path from the external
 * storage root, a separator and the package name. When that directory exists, the view model zips
 * and uploads it under the "ulogs" tag.
 */
package app.debug;

import app.packages.CommonUtils;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class LogUploadConsumer<T> implements Consumer<String> {
    public final LogUploadTriggerConsumer parent;
    public final String workNumber;

    public LogUploadConsumer(LogUploadTriggerConsumer parent, String workNumber) {
        this.parent = parent;
        this.workNumber = workNumber;
    }

    @Override
    public final void accept(String desc) {
        DebugViewModel debugViewModel = this.parent.viewModel;
        Intrinsics.checkExpressionValueIsNotNull(this.workNumber, "workNumber");
        Intrinsics.checkExpressionValueIsNotNull(desc, "desc");
        debugViewModel.busy.set(true);
        String packageName = CommonUtils.getPackageName();
        StringBuilder sb = new StringBuilder();
        sb.append(app.util.CommonUtils.getExternalStoragePath());
        sb.append(File.separator);
        sb.append(packageName);
        File file = new File(sb.toString());
        if (file.exists()) {
            debugViewModel.zipAndUpload(this.workNumber, file, "ulogs", desc);
        } else {
            // Busy was set before the existence check, so it is cleared here when there is no
            // directory to upload.
            debugViewModel.busy.set(false);
        }
    }
}
