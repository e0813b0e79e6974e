/*
 * Steers page loading in the reader's DefaultWebView. When the jallaNiaEnabled switch is on,
 * resource requests may be served from WebResourceCache. Navigations are blocked, sent into the
 * app, rewritten through JsBridgeService, or opened in a new ReaderActivity. Page start, finish
 * and error callbacks become PageEvent and PageErrorEvent values on the web view's trackSubject
 * and errorSubject, with progress set to 0 and 100 around each load.
 */
package app.reader.state;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.feed.analytics.ActivityStarter;
import jsbridge.cache.WebResourceCache;
import app.packages.CommonUtils;

import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.business.reader.DefaultWebView;
import com.uc.vidchat.business.reader.ReaderActivity;

import java.util.HashMap;
import java.util.Map;

public class ReaderWebViewClient extends WebViewClient {
  public final DefaultWebView webView;

  public ReaderWebViewClient(DefaultWebView webView) {
    super();
    this.webView = webView;
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(
      WebView view, WebResourceRequest webResourceRequest) {
    // With the switch off, every request takes WebView's default path and the cache and debug text
    // are not touched.
    if (!DefaultWebView.jallaNiaEnabled) {
      return super.shouldInterceptRequest(view, webResourceRequest);
    }
    LogInternal.d("DefaultWebView",
        "should intercept request : " + webResourceRequest.getUrl().toString(),
        null);
    WebResourceResponse response =
        (WebResourceResponse) WebResourceCache.getInstance().shouldInterceptRequest(webResourceRequest);
    if (response != null) {
      // Appends the cache result to the debug text view, if one is shown.
      this.webView.post(() -> {
        if (DefaultWebView.getDebugTextView(webView) != null) {
          DefaultWebView.getDebugTextView(webView)
              .setText(DefaultWebView.getDebugTextView(webView).getText() + "\nCache Hit:"
                  + webResourceRequest.getUrl().getPath());
        }
      });
      // A cached response may have no header map, so an empty one is made and setResponseHeaders
      // always gets a map carrying the x-jallania hit marker.
      Map<String, String> headers = response.getResponseHeaders();
      if (headers == null) {
        headers = new HashMap<>();
      }
      headers.put("x-jallania", "hit");
      response.setResponseHeaders(headers);
      return response;
    }
    // shouldInterceptRequest runs off the main thread, so both debug updates are posted to the
    // view instead of touching the text view here.
    this.webView.post(() -> {
      if (DefaultWebView.getDebugTextView(webView) != null) {
        DefaultWebView.getDebugTextView(webView)
            .setText(DefaultWebView.getDebugTextView(webView).getText() + "\nCache Miss:"
                + webResourceRequest.getUrl().getPath());
      }
    });
    return super.shouldInterceptRequest(view, webResourceRequest);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    LogInternal.d("DefaultWebView",
        "should override url : " + request.getUrl().toString(),
        null);
    // Checked first: while page jumps are banned, anything that is not a redirect is swallowed by
    // returning true, so WebView loads nothing.
    if (DefaultWebView.getBanPageJump(this.webView)
        && !DefaultWebView.isRedirectRequest(this.webView, view, request)) {
      return true;
    }

    Uri uri = request.getUrl();
    // A URL matching the in-app scheme opens the feed screen and finishes the current screen,
    // whose context must be an Activity.
    if (ActivityStarter.isSchemeMatch(uri)) {
      ActivityStarter.openFeedActivity(this.webView.getContext());
      ((Activity) this.webView.getContext()).finish();
      return true;
    } else if (DefaultWebView.isRedirectRequest(this.webView, view, request)) {
      // Cache mode goes back to default for this load. If rewriteUrl returns a different string,
      // that URL is loaded instead and the original navigation is cancelled. An equal string lets
      // WebView load the original as usual.
      view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
      String url = JsBridgeService.InstanceHolder.INSTANCE.rewriteUrl(uri.toString());
      if (!url.equals(uri.toString())) {
        view.loadUrl(url);
        return true;
      } else {
        return super.shouldOverrideUrlLoading(view, request);
      }
    } else if (DefaultWebView.isNewWindowRequest(this.webView, request)) {
      // New-window requests open a separate ReaderActivity with the URL under PAGE_URL; NEW_TASK
      // lets the start work from a context that is not an activity.
      Intent intent = new Intent(this.webView.getContext(), ReaderActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("PAGE_URL", request.getUrl().toString());
      intent.putExtras(bundle);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.webView.getContext().startActivity(intent);
      return true;
    } else {
      // false lets this web view load the URL itself.
      return false;
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    DefaultWebView.updateProgress(this.webView, 0);
    // The page counts as an entry page when no back navigation was flagged and the view has no hit
    // test result or no original URL; the canGoBack flag is read here before it is cleared for the
    // next load.
    boolean isEntryPage = !DefaultWebView.getCanGoBack(this.webView)
        && (view.getHitTestResult() == null || CommonUtils.isEmpty(view.getOriginalUrl()));
    DefaultWebView.setCanGoBack(this.webView, false);
    DefaultWebView.PageEvent pageEvent = new DefaultWebView.PageEvent(url, isEntryPage, 0);
    Uri uri = Uri.parse(url);
    // getQueryParameter throws for non-hierarchical URIs such as data: URLs; the catch then leaves
    // spm and itemId unset, and the event still goes out.
    try {
      pageEvent.spm = uri.getQueryParameter("spm");
      pageEvent.itemId = uri.getQueryParameter("vidchat_product_id");
    } catch (Exception e) {
    }
    this.webView.trackSubject.accept(pageEvent);
    LogInternal.d("DefaultWebView", "page start : " + url, null);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    DefaultWebView.updateProgress(this.webView, 100);
    // Finish events carry kind 1 and never mark an entry page.
    this.webView.trackSubject.accept(new DefaultWebView.PageEvent(url, false, 1));
    LogInternal.d("DefaultWebView", "page finished : " + url, null);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description,
      String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    // This older overload forwards every error it receives, with its code and description.
    this.webView.errorSubject.accept(new DefaultWebView.PageErrorEvent(errorCode, description));
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
    // The newer overload reports only main-frame failures, so a failed image or script raises no
    // page error, and only on API 23 and up, where WebResourceError's code and description are
    // available.
    if (request.isForMainFrame() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      this.webView.errorSubject
          .accept(new DefaultWebView.PageErrorEvent(error.getErrorCode(),
              error.getDescription().toString()));
    }
  }
}
