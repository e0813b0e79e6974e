/*
 * Downloads one URL to a file as an AsyncTask. doInBackground sends the request with OkHttp,
 * resolves the target path, streams the body to disk and publishes byte counts. onProgressUpdate
 * throttles those counts and forwards them to the listeners. onPostExecute posts the error or the
 * final path to a main-looper handler. The listeners handed to execute are kept in a field shared
 * by all three stages, and filePath is rewritten while the target is resolved, so success reports
 * the path actually written.
 */
package app.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.uc.sdk.ulog.LogInternal;

import util.text.StringFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends AsyncTask {
    /**
     * Built on the first doInBackground with 20-second read and write timeouts, unless one is
     * assigned beforehand.
     */
    public OkHttpClient client;
    /**
     * May start as a file or a directory path; resolveTargetFile replaces it with the file
     * actually written.
     */
    public String filePath;
    public DownloadListener[] listeners;
    /**
     * Starting at -1 makes the first progress update pass the one-second check.
     */
    public long lastUpdateTime;
    /**
     * Bound to the main looper so the result callbacks are delivered there.
     */
    public Handler mHandler;
    public String url;

    public DownloadTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.lastUpdateTime = -1;
    }

    // Inserts "_1" before the extension until the path no longer exists.
    public final String uniqueFilePath(String path) {
        // A null or empty path is returned unchanged.
        if (!TextUtils.isEmpty(path)) {
            String fileNameNoExt = "";
            int extensionDot;
            String fileExt;
            // An extension counts only if its dot is not the first or last character and comes
            // after the last separator: "/d/a.tar.gz" gives ".gz", while "/d.x/file" gives "".
            if (path != null && (extensionDot = path.lastIndexOf('.')) > 0 && extensionDot != path.length() - 1
                    && extensionDot > path.lastIndexOf(File.separatorChar)) {
                fileExt = path.substring(extensionDot);
            } else {
                fileExt = "";
            }
            if (path != null) {
                int dotIndex = path.lastIndexOf('.');
                if (dotIndex > 0 && dotIndex != path.length() - 1 && dotIndex > path.lastIndexOf(File.separatorChar)) {
                    path = path.substring(0, dotIndex);
                }
                fileNameNoExt = path;
            }
            // For example, "/d/a.txt" becomes "/d/a_1.txt", and if that exists the recursion tries
            // "/d/a_1_1.txt".
            path = StringFormatter.concat(fileNameNoExt, "_1", fileExt);
            if (new File(path).exists()) {
                path = uniqueFilePath(path);
            }
        }
        return path;
    }

    /**
     * Copies the body in 1 KB chunks and returns a SuccessResult carrying filePath as updated by
     * resolveTargetFile. Exceptions inside the try become an ErrorResult, but an IOException from
     * closing in finally reaches the caller.
     */
    public final DownloadResult writeResponse(Response response) throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // OkHttp reports -1 when the length is unknown; then currentSize never equals
            // totalSize, and only the one-second rule triggers reports.
            long totalSize = response.body().contentLength();
            // Must run before the result is built, because it rewrites filePath to the final name.
            File file = resolveTargetFile(this.filePath, response);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            long currentSize = 0L;
            inputStream = response.body().source().inputStream();
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
                currentSize += (long) read;
                // Publishes after every chunk; onProgressUpdate decides which counts are reported.
                publishProgress(new Long[]{currentSize, totalSize});
            }
            outputStream.flush();
            return new DownloadResult.SuccessResult(this.filePath, null);
        } catch (Exception e) {
            return new DownloadResult.ErrorResult(e, null);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            // Releases the connection on both success and failure.
            response.close();
        }
    }

    /**
     * When path is a directory, the name comes from Content-Disposition, then the last URL path
     * segment, then a random UUID. An existing file is never overwritten; a "_1" suffix is added
     * instead. Sets filePath as a side effect and creates missing parent directories.
     */
    public final File resolveTargetFile(String path, Response response) {
        // When the path is an existing directory, a file name must be chosen inside it.
        if (new File(path).isDirectory()) {
            String name = response.headers().get("Content-Disposition");
            if (name != null && name.length() >= 1 && name.indexOf("filename=") >= 0) {
                try {
                    // The text after "filename=" is URL-decoded and its quotes are removed:
                    // filename="a%20b.zip" becomes a b.zip.
                    name = URLDecoder.decode(name.substring(name.indexOf("filename=") + 9), "utf-8");
                    name = name.replaceAll("\"", "");
                    // Keep only the last path segment so the name cannot point outside the directory.
                    name = new File(name).getName();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    name = new URL(this.url).getPath();
                    // Takes the last URL path segment; a path ending in "/" gives an empty name,
                    // which falls back to a UUID.
                    name = name.substring(name.lastIndexOf("/") + 1);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            // A null or empty name falls back to a random UUID string.
            String fileName = TextUtils.isEmpty(name) ? UUID.randomUUID().toString() : name;
            path = StringFormatter.appendAndBuild(StringFormatter.builder(path), File.separator, fileName);
        }
        File requested = new File(path);
        // Only a clash switches to the absolute form of the path, with a "_1" suffix added.
        this.filePath = requested.exists() ? uniqueFilePath(requested.getAbsolutePath()) : path;
        File target = new File(this.filePath);
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        return target;
    }

    @Override
    public void onPostExecute(Object obj) {
        // AsyncTask calls this on the main thread; posting runs the listeners on a later main-loop
        // pass.
        DownloadResult downloadResult = (DownloadResult) obj;
        super.onPostExecute(downloadResult);
        // Any other result type notifies no one.
        if (downloadResult instanceof DownloadResult.ErrorResult) {
            Throwable error = (Throwable) downloadResult.data;
            if (this.listeners != null) {
                this.mHandler.post(() -> {
                    for (DownloadListener listener : this.listeners) {
                        listener.onError(error);
                    }
                });
            }
        } else if (downloadResult instanceof DownloadResult.SuccessResult) {
            if (this.listeners != null) {
                this.mHandler.post(() -> {
                    for (DownloadListener listener : this.listeners) {
                        listener.onSuccess(this.filePath);
                    }
                });
            }
        }
    }

    @Override
    public void onProgressUpdate(Object[] values) {
        // These are the Long pairs of current and total bytes published by writeResponse.
        Long[] progress = (Long[]) values;
        super.onProgressUpdate(progress);
        long currentSize = progress[0].longValue();
        long totalSize = progress[1].longValue();
        long currentTimeMillis = System.currentTimeMillis();
        // Report at most once a second, and always when the download is complete.
        if (currentSize == totalSize || currentTimeMillis - this.lastUpdateTime >= 1000) {
            this.lastUpdateTime = currentTimeMillis;
            LogInternal.d("OkHttpDownloader", StringFormatter.builder("download:").append(this.url).append("==>").append(this.filePath).append(", progress = [").append(currentSize).append("/").append(totalSize).append("]").toString(), null);
            // Progress listeners are called directly in this callback, not through the handler.
            if (this.listeners != null) {
                for (DownloadListener downloadListener : this.listeners) {
                    downloadListener.onProgress(currentSize, totalSize);
                }
            }
        }
    }

    /**
     * Stores the listeners for the later stages; a null array is allowed, since each stage checks
     * for it.
     */
    public DownloadResult doInBackground(DownloadListener[] listeners) {
        this.listeners = listeners;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(this.url);
        Request request = requestBuilder.build();
        if (this.client == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.readTimeout(20000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(20000L, TimeUnit.MILLISECONDS);
            this.client = clientBuilder.build();
        }
        try {
            Response response = this.client.newCall(request).execute();
            // A non-2xx status closes the response and reports its code, for example "HTTP 404".
            if (!response.isSuccessful()) {
                response.close();
                return new DownloadResult.ErrorResult(new IOException("HTTP " + response.code()), null);
            }
            // IOExceptions thrown while closing inside writeResponse are caught below as well.
            return writeResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            return new DownloadResult.ErrorResult(e, null);
        }
    }

    /**
     * If an element is not a DownloadListener, the typed copy throws ArrayStoreException.
     */
    @Override
    public Object doInBackground(Object[] params) {
        // execute(listener...) on the raw type hands in an Object[], so the listeners are copied.
        return doInBackground(params == null ? null : java.util.Arrays.copyOf(params, params.length, DownloadListener[].class));
    }
}
