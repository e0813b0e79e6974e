/*
 * Handles the result of uploading a log file. Both outcomes clear the view model's busy flag and
 * delete the local log file. On success with a non-empty URL, it joins the debug info, the
 * description and the file URL into one message and sends it through DingMessenger under the work
 * number, with LogSendConsumer receiving the send result.
 */
package app.debug;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.uc.vidchat.business.debug.FileUploadManager;

import java.io.IOException;

import app.base.toast.ToastUtil;
import app.util.CommonUtils;
import util.text.StringFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class LogUploadCallback implements FileUploadManager.UploadCallback {
    public final String logDescription;
    public final String logFilePath;
    public final String workNumber;
    public final DebugViewModel viewModel;

    public LogUploadCallback(DebugViewModel debugViewModel, String logFilePath, String logDescription, String workNumber) {
        this.viewModel = debugViewModel;
        this.logFilePath = logFilePath;
        this.logDescription = logDescription;
        this.workNumber = workNumber;
    }

    @SuppressLint("CheckResult")
    @Override
    public final void onUploadSuccess(okhttp3.Call fileCall, String fileUrl) {
        // A null call throws before any cleanup, so busy stays set and the file is kept.
        if (fileCall == null) {
            Intrinsics.checkNotNullParameter(fileCall, "call");
            throw null;
        }
        this.viewModel.getBusy().set(false);
        // The file is deleted before the URL check, so it is gone even when nothing is sent.
        CommonUtils.deleteFile(this.logFilePath);
        if (TextUtils.isEmpty(fileUrl)) {
            ToastUtil.INSTANCE.show("Send logs fail!");
            return;
        }
        // The message is the view model's debug info, then the "logDesc = " label with the
        // description, then the "fileUrl = " label with the URL.
        final String message = StringFormatter.concat(StringFormatter.builderOfPair(this.viewModel.showDebugInfo(), "\n\nlogDesc = ").append(this.logDescription).toString(), "\n\nfileUrl = ", fileUrl);
        // The Disposable returned by subscribe is dropped, hence the CheckResult suppression.
        DingMessenger.sendMessage("vidchat App Log", message, this.workNumber).subscribe(new LogSendConsumer(message));
    }

    @Override
    public final void onUploadFailed(okhttp3.Call fileCall, IOException e) {
        if (fileCall == null) {
            Intrinsics.checkNotNullParameter(fileCall, "call");
            throw null;
        } else if (e != null) {
            CommonUtils.deleteFile(this.logFilePath);
            this.viewModel.getBusy().set(false);
            ToastUtil.INSTANCE.show(StringFormatter.builderOf("Upload error.").append(e.getMessage()).toString());
        } else {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        }
    }
}
