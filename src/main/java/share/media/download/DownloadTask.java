/*
 * Runnable handed to TaskExecutor by FileDownloader.downloadAsync, so the blocking download runs
 * off the caller's thread; it just forwards its captured URL, folder and listener.
 */
package share.media.download;

public class DownloadTask implements Runnable {
    public final FileDownloader outer;
    public final String url;
    public final String savePath;
    public final FileDownloader.DownloadListener listener;

    public DownloadTask(FileDownloader outer, String url, String savePath, FileDownloader.DownloadListener listener) {
        this.outer = outer;
        this.url = url;
        this.savePath = savePath;
        this.listener = listener;
    }

    @Override
    public void run() {
        outer.download(url, savePath, listener);
    }
}
