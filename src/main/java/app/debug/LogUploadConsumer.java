package app.debug;

import app.packages.CommonUtils;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class LogUploadConsumer<T> implements Consumer<String> {
    public final LogUploadTriggerConsumer parent;
    public final String workNumber;

    public LogUploadConsumer(LogUploadTriggerConsumer logUploadTriggerConsumer, String str) {
        this.parent = logUploadTriggerConsumer;
        this.workNumber = str;
    }

    @Override
    public final void accept(String str) {
        String str2 = str;
        DebugViewModel debugViewModel = this.parent.viewModel;
        String str3 = this.workNumber;
        Intrinsics.checkExpressionValueIsNotNull(str3, "workNumber");
        Intrinsics.checkExpressionValueIsNotNull(str2, "desc");
        // The busy flag is raised before the directory check; only the missing-directory branch
        // lowers it here.
        debugViewModel.busy.set(true);
        String packageName = CommonUtils.getPackageName();
        StringBuilder sb = new StringBuilder();
        // Path is root + separator + package name, e.g. "root" and "pkg" give "root/pkg".
        sb.append(app.util.CommonUtils.getExternalStoragePath());
        sb.append(File.separator);
        sb.append(packageName);
        File file = new File(sb.toString());
        if (file.exists()) {
            debugViewModel.zipAndUpload(str3, file, "ulogs", str2);
        } else {
            debugViewModel.busy.set(false);
        }
    }
}
