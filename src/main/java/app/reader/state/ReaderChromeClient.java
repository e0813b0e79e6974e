/*
 * Relays the web view's Chrome client callbacks to its DefaultWebView. Load progress goes to
 * updateProgress, titles become PageEvent values on trackSubject, and full-screen custom views go
 * to customViewSubject as shown or hidden holders. File picking first asks for storage permissions
 * and then hands off to FileChooserSubscriber.
 */
package app.reader.state;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.business.reader.DefaultWebView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ReaderChromeClient extends WebChromeClient {
  public final DefaultWebView webView;

  public ReaderChromeClient(DefaultWebView webView) {
    super();
    this.webView = webView;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    LogInternal.i("DefaultWebView", "progress : " + newProgress, null);
    DefaultWebView.updateProgress(webView, newProgress);
    super.onProgressChanged(view, newProgress);
  }

  @Override
  public boolean onShowFileChooser(
      WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
    // The web view's context must be a FragmentActivity for RxPermissions; the result is observed
    // on the main thread, where the chooser or the toast runs.
    new RxPermissions((FragmentActivity) this.webView.getContext())
        .request("android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE")
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new FileChooserSubscriber(this, callback,
            fileChooserParams));
    // Returning true keeps the callback with the app; it reaches DefaultWebView.startFileChooser
    // only when permission is granted.
    return true;
  }

  @Override
  public void onHideCustomView() {
    this.webView.customViewSubject.accept(
        new DefaultWebView.CustomViewHolder(false, null, null));
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    DefaultWebView.PageEvent pageEvent;
    // Title events carry kind 3 and the view's current URL, while ReaderWebViewClient uses 0 at
    // page start and 1 at page finish.
    pageEvent = new DefaultWebView.PageEvent(view.getUrl(), false, 3);
    pageEvent.title = title;
    this.webView.trackSubject.accept(pageEvent);
    super.onReceivedTitle(view, title);
  }

  @Override
  public boolean onCreateWindow(
      WebView webView, boolean isDialog, boolean userGesture, Message resultMsg) {
    LogInternal.i("DefaultWebView", "create window.", null);
    return super.onCreateWindow(webView, isDialog, userGesture, resultMsg);
  }

  @Override
  public void onShowCustomView(View view, CustomViewCallback callback) {
    this.webView.customViewSubject.accept(
        new DefaultWebView.CustomViewHolder(true, view, callback));
  }
}
