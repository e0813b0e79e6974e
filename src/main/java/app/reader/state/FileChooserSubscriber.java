/*
 * Receives the result of the storage permission request started in
 * ReaderChromeClient.onShowFileChooser. On true it opens the file chooser with the callback and
 * parameters captured at construction. On false, or when the request fails, it shows the
 * permission-denied toast.
 */
package app.reader.state;

import com.uc.vidchat.R;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import app.observer.SafeObserver;
import app.base.toast.ToastUtil;

import com.uc.vidchat.business.reader.DefaultWebView;

public class FileChooserSubscriber extends SafeObserver {
  public final ReaderChromeClient chromeClient;
  public final ValueCallback callback;
  public final WebChromeClient.FileChooserParams params;

  @Override
  public void onNext(Object value) {
    Boolean granted = (Boolean) value;
    if (granted) {
      DefaultWebView.startFileChooser(this.chromeClient.webView, this.callback, this.params);
    } else {
      ToastUtil.INSTANCE.show(
          this.chromeClient.webView.getContext().getString(R.string.reader_storage_permission_denied));
    }
  }

  public FileChooserSubscriber(ReaderChromeClient chromeClient, ValueCallback callback,
      WebChromeClient.FileChooserParams params) {
    super();
    this.chromeClient = chromeClient;
    this.callback = callback;
    this.params = params;
  }

  @Override
  public void onError(Throwable e) {
    // The base SafeObserver handling runs first, then the same denied toast as a refused
    // permission.
    super.onError(e);
    ToastUtil.INSTANCE.show(
        this.chromeClient.webView.getContext().getString(R.string.reader_storage_permission_denied));
  }

}
