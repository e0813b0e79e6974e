/*
 * RxJava observer that finishes a download for the page. onNext passes the received string to
 * MediaScannerConnection as a file path so the file gets indexed, shows a success toast and emits
 * successCallback to the WebView. onError emits failureCallback and hands the throwable to the
 * download handler to show. Both events carry an empty payload.
 */
package app.jsbridge.handler;

import com.uc.vidchat.R;
import android.media.MediaScannerConnection;
import android.webkit.WebView;

import app.observer.SafeObserver;
import app.packages.CommonUtils;
import app.reader.state.JsBridgeService;
import app.base.toast.ToastUtil;

public final class MediaScanObserver extends SafeObserver<String> {
    public final DownloadHandler downloadHandler;
    public final String failureCallback;
    public final String successCallback;
    public final WebView webView;

    public MediaScanObserver(DownloadHandler downloadHandler, WebView webView, String successCallback, String failureCallback) {
        this.downloadHandler = downloadHandler;
        this.webView = webView;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    @Override
    public void onError(Throwable e) {
        JsBridgeService.emitEvent(this.webView, this.failureCallback, "");
        this.downloadHandler.showErrorMessage(e);
    }

    @Override
    public void onNext(String t) {
        // The single-element array is a one-file scan request; the null MIME types and null
        // listener mean the scan runs without a completion callback.
        MediaScannerConnection.scanFile(CommonUtils.get(), new String[]{t}, null, null);
        ToastUtil.INSTANCE.showToast(R.string.download_file_success);
        JsBridgeService.emitEvent(this.webView, this.successCallback, "");
    }
}
