/*
 * Downloads one URL into a folder over a blocking URLConnection and reports progress, success,
 * cancel or error to a DownloadListener on the downloading thread. downloadAsync clears the cancel
 * flag and runs download through TaskExecutor, and cancel sets that flag, which the copy loop
 * checks after each read. The file name comes from the URL, and an existing file of the same
 * length is reused.
 */
package share.media.download;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import common.thread.TaskExecutor;

public class FileDownloader {

    /**
     * Volatile because cancel and the copy loop run on different threads.
     */
    public volatile Boolean cancelled = false;

    public interface DownloadListener {
        /**
         * Callback when error occurred
         * @param errorCode Error type
         * @param errorMsg Error description
         */
        void onError(int errorCode, String errorMsg);

        /**
         * Callback when file loaded
         * @param file Loaded file
         */
        void onSuccess(File file);

        /**
         * Downloaded progress
         * @param progress download progress, 0 ~ 1
         */
        void onProgress(float progress);

        /**
         * Callback when download cancelled
         */
        void onCancel();
    }

    public File download(final String url, String destFolderPath, DownloadListener listener) {
        URLConnection connection = null;
        boolean isCancel = false;
        String outFileName = null;
        BufferedInputStream bis = null;
        RandomAccessFile raf = null;
        InputStream fis = null;
        File outputFile = null;
        try {
            Log.i("Share.Download", "start download: " + url);
            long startTime = System.currentTimeMillis();
            connection = new URL(url).openConnection();
            outFileName = URLUtil.guessFileName(url, null, null);

            // Cuts the name at the first semicolon, so "clip.mp4;x" becomes "clip.mp4"; a
            // semicolon at index 0 is kept.
            int lastPos = outFileName.indexOf(";");
            if (lastPos > 0) {
                outFileName = outFileName.substring(0, lastPos);
            }

            // An empty name becomes an exception, so the catch block reports error code 100.
            if (TextUtils.isEmpty(outFileName)) {
                throw new NullPointerException();
            }

            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            // This is -1 when the length is unknown; progress is then never reported and no
            // existing file can match.
            int totalSize = connection.getContentLength();
            outputFile = new File(destFolderPath, outFileName);
            // A file of the expected length is assumed complete and is returned without fetching.
            if (outputFile.exists() && outputFile.length() == totalSize) {
                Log.i("Share.Download", "file exists:" + outputFile.getAbsolutePath());
            } else {
                fis = connection.getInputStream();
                bis = new BufferedInputStream(fis);
                raf = new RandomAccessFile(outputFile, "rw");
                // Drops any stale bytes left from an earlier partial file.
                raf.setLength(0);
                int downSize = 0;
                int bufSize = 8192;
                int len;
                byte[] buf = new byte[bufSize];
                while ((len = bis.read(buf)) != -1) {
                    // The flag is checked only after a read returns, so a stalled read delays the
                    // cancel.
                    if (cancelled) {
                        isCancel = true;
                        break;
                    }
                    downSize += len;
                    raf.write(buf, 0, len);
                    if (listener != null && totalSize > 0) {
                        // For example, 4096 of 16384 bytes reports 0.25.
                        listener.onProgress((float) downSize / totalSize);
                    }
                }
                raf.close();
                raf = null;
                long totalTime = System.currentTimeMillis() - startTime;
                Log.i("Share.Download", (isCancel ? "download cancel: " : "download success: ") + outputFile.getAbsolutePath());
                // Elapsed time is floored at 1 ms; for example, 100,000 bytes in 50 ms logs
                // 2,000,000 bytes/s.
                Log.w("Share.Download", "totalTime=" + totalTime + " totalSize=" + totalSize + " Speed:"
                        + (downSize * 1000 / Math.max(totalTime, 1)) + " bytes/s. for " + outFileName);
            }

            if (listener != null) {
                if (isCancel) {
                    listener.onCancel();
                } else {
                    listener.onSuccess(outputFile);
                }
            }
            // The partial file left by a cancel is deleted and null is returned.
            if (isCancel) {
                outputFile.delete();
                outputFile = null;
            }
            return outputFile;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                int errorCode = 100;
                // A socket timeout reports 300; any other failure, such as a bad URL, reports 100.
                if (e instanceof SocketTimeoutException) {
                    errorCode = 300;
                }
                listener.onError(errorCode, e.toString());
            }
            Log.w("Share.Download", "Exception:" + e.toString());
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ignored) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ignored) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
            // Only HTTP connections are disconnected; other schemes just have their streams
            // closed.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return null;
    }

    public void downloadAsync(final String url, final String path, final DownloadListener listener) {
        // The flag is cleared first so that a downloader cancelled before can run again.
        cancelled = false;
        TaskExecutor.execute(new DownloadTask(this,url, path, listener));
    }

    /**
     * Takes effect at the next loop check, which then reports onCancel instead of onSuccess.
     */
    public void cancel() {
        cancelled = true;
    }
}
