/*
 * Bridges FileDownloader, which calls back on the download thread, to the main thread. Each event
 * is wrapped in a runnable and posted with TaskExecutor, so the dialog and callback work happens
 * on the UI thread. Error, success and cancel all end in cleanup.
 */
package share.media.download;

import com.uc.base.share.extend.data.IShareMediaDownloadDelegate;

import java.io.File;

import common.thread.TaskExecutor;

public class UiDownloadListener implements FileDownloader.DownloadListener {
    public final ShareMediaDownloader outer;
    public final IShareMediaDownloadDelegate.OnDownloadFileCallback callback;

    public UiDownloadListener(ShareMediaDownloader outer, IShareMediaDownloadDelegate.OnDownloadFileCallback callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        TaskExecutor.post(TaskExecutor.TYPE_MAIN, new FailNotifier(this));
    }

    @Override
    public void onSuccess(File file) {
        TaskExecutor.post(TaskExecutor.TYPE_MAIN, new SuccessNotifier(this, file));
    }

    @Override
    public void onProgress(float progress) {
        // Rounds to the nearest percent, so 0.256 becomes (int)(25.6 + 0.5) = 26.
        TaskExecutor.post(TaskExecutor.TYPE_MAIN, new ProgressUpdater(this, (int) (progress * 100 + 0.5)));
    }

    @Override
    public void onCancel() {
        TaskExecutor.post(TaskExecutor.TYPE_MAIN, new CleanupTask(this));
    }
}
