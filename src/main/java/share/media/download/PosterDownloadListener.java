/*
 * Receives the thumbnail download for the progress dialog. On success it decodes the file to a
 * bitmap on the download thread and posts PosterUpdater to the main thread to show it. Errors,
 * progress and cancel are ignored, which leaves the poster view unchanged.
 */
package share.media.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import common.thread.TaskExecutor;

public class PosterDownloadListener implements FileDownloader.DownloadListener {
    public final DownloadProgressDialog outer;

    public PosterDownloadListener(DownloadProgressDialog outer) {
        this.outer = outer;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {

    }

    @Override
    public void onSuccess(File file) {
        try {
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            TaskExecutor.post(TaskExecutor.TYPE_MAIN, new PosterUpdater(this, bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onCancel() {

    }
}
