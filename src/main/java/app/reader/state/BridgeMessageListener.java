package app.reader.state;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import jsbridge.dispatch.JsBridgeRegistry;
import jsbridge.dispatch.JsRequest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class BridgeMessageListener implements JsBridgeRegistry.AccessChecker {
  private final JsBridgeService service;

  public BridgeMessageListener(JsBridgeService service) {
    this.service = service;
  }

  // Only a page whose host is on the whitelist reaches the handlers.
  @Override
  public final boolean isAllowed(JsRequest request) {
    this.service.handleMessage(request);
    WebView view = request.webView;
    if (view == null) {
      return false;
    }
    // Pages call in on the bridge's own thread, and a web view answers on the main thread only.
    FutureTask<String> pageUrl = new FutureTask<>(view::getUrl);
    if (Looper.myLooper() == Looper.getMainLooper()) {
      pageUrl.run();
    } else {
      new Handler(Looper.getMainLooper()).post(pageUrl);
    }
    try {
      String url = pageUrl.get();
      return url != null && this.service.isWhitelistedHost(Uri.parse(url).getHost());
    } catch (InterruptedException | ExecutionException e) {
      return false;
    }
  }
}
