/*
 * Streams an OkHttp response body into dirPath/fileName and reports the outcome to the listener,
 * cast to DownloadStatusHandler. A failed call reaches onFail through onFailure. In onResponse,
 * any exception ends in onFail. This includes a directory that cannot be made, a non-2xx status
 * and a read or write error. Otherwise onProgress is called after every chunk and onSuccess once
 * with the absolute path.
 */
package app.net.http2;

import android.util.Log;

import com.uc.sdk.ulog.LogInternal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.download.DownloadStatusHandler;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class DownloadCallback implements Callback {
    public final String url;
    public final DownloadListener listener;
    public final String dirPath;
    public final String fileName;

    public DownloadCallback(String url, DownloadListener listener, String dirPath, String fileName) {
        this.url = url;
        this.listener = listener;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogInternal.i("DownloadUtil", "download fail, url:" + url + "    " + Log.getStackTraceString(e), null);
        ((DownloadStatusHandler) listener).onFail();
    }

    @Override
    public void onResponse(Call call, Response response) {
        byte[] buf = new byte[2048];
        InputStream is = null;
        FileOutputStream fos = null;
        int len;
        File file = new File(dirPath);
        // The mkdirs result is ignored. If the directory still does not exist, creating the
        // FileOutputStream throws and the catch reports onFail.
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        String savePath = file.getAbsolutePath();
        try {
            is = response.body().source().inputStream();
            // The body stream is opened before this status check, so a rejected status still
            // leaves the stream for the finally block to close.
            if (!response.isSuccessful()) {
                throw new IOException("unexpected code " + response.code());
            }
            long total = response.body().contentLength();
            File realFile = new File(savePath, fileName);
            //noinspection ResultOfMethodCallIgnored
            if (realFile.exists()) {
                realFile.delete();
            }
            fos = new FileOutputStream(realFile);
            long sum = 0;
            // Each read copies at most 2048 bytes into the file before progress is reported.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Progress is a whole percentage of the declared length. For example, sum 1024 of
                // total 4096 gives 1024 / 4096 * 100 = 25.
                int progress = (int) (sum * 1.0f / total * 100);
                ((DownloadStatusHandler) listener).onProgress(progress);
            }
            // onSuccess runs after the flush but before the stream is closed in the finally block.
            fos.flush();
            ((DownloadStatusHandler) listener).onSuccess(realFile.getAbsolutePath());
            LogInternal.i("DownloadUtil", "download success, url:" + url + " , path:" + realFile.getAbsolutePath(), null);
        } catch (Exception e) {
            LogInternal.i("DownloadUtil", "download fail, url:" + url, null);
            ((DownloadStatusHandler) listener).onFail();
        } finally {
            // Each close has its own try, so a failure closing the input does not stop the output
            // from closing. Close errors are discarded.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
    }
}
