/*
 * Carries a download outcome in data: the error subtype holds the Throwable and the success
 * subtype holds the saved file path. The Marker argument is ignored.
 */
package app.download;

public class DownloadResult<T> {
    public T data;

    public DownloadResult(Object data, Marker marker) {
        this.data = (T) data;
    }

    public static class ErrorResult extends DownloadResult<Throwable> {
        public ErrorResult(Throwable error, Marker marker) {
            super(error, null);
        }
    }

    public static class SuccessResult extends DownloadResult<String> {
        public SuccessResult(String filePath, Marker marker) {
            super(filePath, null);
        }
    }
}
