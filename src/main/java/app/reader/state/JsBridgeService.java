/*
 * Central service for the reader's JavaScript bridge, used as one shared object through
 * InstanceHolder. init wires it up: it keeps a host whitelist in step with a CMS resource,
 * registers the API handler namespaces, and installs BridgeMessageListener so that bridge calls
 * are checked against that whitelist. It also adds a network listener and creates the URL
 * rewriter. isWhitelistedHost reduces a host to its registrable domain and looks it up, and
 * rewriteUrl uses it so that only URLs on whitelisted hosts are encoded. emitJs and emitEvent send
 * script back to a web view.
 */
package app.reader.state;

import android.net.Uri;
import android.util.SparseArray;
import android.webkit.WebView;

import app.cms.CmsManager;
import app.cms.CmsResource;
import jsbridge.cache.WebResourceCache;
import jsbridge.dispatch.JsBridgeRegistry;
import jsbridge.dispatch.JsRequest;
import app.jsbridge.handler.ApiNameAliasHolder;
import app.jsbridge.handler.DownloadHandler;
import app.jsbridge.handler.NavigationJsApiHandler;
import app.jsbridge.handler.ParamsJsApiHandler;
import app.jsbridge.handler.ShareHandler;
import app.jsbridge.handler.WebViewJsApiHandler;
import jsbridge.network.NetworkChangeListener;
import app.net.params.UrlSanitizer;
import app.packages.CommonUtils;

import com.uc.framework.cms.CmsResourceData;
import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.business.reader.WebViewLanvoTorWhitelist;
import com.uc.vidchat.business.reader.jsapi.DeviceJSApiHandler;
import com.uc.vidchat.business.reader.jsapi.ImageJSApiHandler;
import com.uc.vidchat.business.reader.jsapi.LogJSApiHandler;
import com.uc.vidchat.business.reader.jsapi.UIBehaviorJSApiHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsBridgeService implements ReaderTags.Tag {
  public SparseArray<WeakReference<WebView>> webViews = new SparseArray<>();
  /**
   * Replaced as a whole rather than changed in place, and volatile, so bridge and computation
   * threads read either the old or the new complete list; it is null until the first CMS result
   * arrives, and isWhitelistedHost answers false while it is null.
   */
  public volatile ArrayList<String> whitelist;
  /**
   * Created in init; rewriteUrl uses it only for whitelisted hosts, and the whitelist is also
   * filled from init's subscription.
   */
  public UrlSanitizer urlRewriter;
  public ArrayList<Object> listeners = new ArrayList<>();
  public int idCounter = 1;
  // Extracts the registrable domain (name plus known suffix) from a host.
  public Pattern hostPattern = Pattern.compile("(\\w*\\.?){1}\\.(com\\.cn|net\\.cn|gov\\.cn|org\\" +
      ".cn|com|net|org|gov|cc|biz|info|cn|co|in|id|sg|vn|my|local)$",
      Pattern.CASE_INSENSITIVE);

  public JsBridgeService() {
    super();
  }

  public static void emitJs(WebView view, String script) {
    if (view != null && CommonUtils.isNotEmpty(script)) {
      LogInternal.i("JSBridgeService", "emit call : %s", script);
      view.evaluateJavascript(script, EmptyValueCallback.INSTANCE);
    }
  }

  public void init() {
    CmsManager.getInstance().getResourceSubject("webview_ucparams_whitelist")
        .map((Function<CmsResource, CmsResourceData<WebViewLanvoTorWhitelist>>) resource ->
            CmsManager.parseResource(WebViewLanvoTorWhitelist.class, resource))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<CmsResourceData<WebViewLanvoTorWhitelist>>) data -> {
          // After the first CMS result the list is non-null even if that result carries no data,
          // so lookups then run against an empty list.
          if (whitelist == null) {
            whitelist = new ArrayList<>();
          }

          if (data != null) {
            WebViewLanvoTorWhitelist schemas = data.getFirstItem();
            if (schemas.getHost_list() != null) {
              ArrayList<String> hosts = new ArrayList<>();
              for (WebViewLanvoTorWhitelist.Host host : schemas.getHost_list()) {
                LogInternal.d("uc white list", host.getHost(), null);
                // Hosts are trimmed, so stray spaces in the CMS value do not stop an exact match
                // against the extracted domain.
                hosts.add(host.getHost().trim());
              }
              whitelist = hosts;
            }
          }
        }, new ErrorLogConsumer(this));
    JsBridgeRegistry.InstanceHolder.INSTANCE.aliasMap = ApiNameAliasHolder.getInfo();
    JsBridgeRegistry registry = JsBridgeRegistry.InstanceHolder.INSTANCE;
    // From here on every bridge call goes through BridgeMessageListener.isAllowed, which passes
    // only when the calling page's URL host is whitelisted.
    registry.accessChecker = new BridgeMessageListener(this);
    registry.registerNamespace("router", new NavigationJsApiHandler());
    JsBridgeRegistry.InstanceHolder.INSTANCE.registerNamespace("webview", new WebViewJsApiHandler());
    JsBridgeRegistry.InstanceHolder.INSTANCE.registerNamespace("ui", new UIBehaviorJSApiHandler());
    JsBridgeRegistry.InstanceHolder.INSTANCE.registerNamespace("biz", new ParamsJsApiHandler());
    JsBridgeRegistry.InstanceHolder.INSTANCE.registerNamespace("log", new LogJSApiHandler());
    JsBridgeRegistry.InstanceHolder.INSTANCE.registerNamespace("device", new DeviceJSApiHandler());
    JsBridgeRegistry.InstanceHolder.INSTANCE.registerNamespace("share", new ShareHandler());
    JsBridgeRegistry.InstanceHolder.INSTANCE.registerNamespace("image", new ImageJSApiHandler());
    JsBridgeRegistry.InstanceHolder.INSTANCE.registerNamespace("media", new DownloadHandler());
    NetworkChangeListener networkListener = new NetworkChangeListener();
    networkListener.listener = this;
    listeners.add(networkListener);
    urlRewriter = new UrlSanitizer();
    // Creates the web resource cache up front.
    WebResourceCache.getInstance();
  }

  public boolean isWhitelistedHost(String url) {
    if (this.whitelist != null && !CommonUtils.isEmpty(url)) {
      ArrayList<String> hosts = this.whitelist;
      Matcher matcher = this.hostPattern.matcher(url);
      return hosts.contains(matcher.find() ? matcher.group() : null);
    }
    return false;
  }

  public static void emitEvent(WebView view, String event, String data) {
    // data goes in as a raw script expression, not quoted: event show with data {"a":1} gives
    // javascript:window.JSBridgeConsumer.emit('show',{"a":1}), and a null data becomes the literal
    // null; a null event passes null to emitJs instead.
    emitJs(view, event == null ? null
        : String.format("javascript:window.JSBridgeConsumer.emit('%s',%s)", event, data));
  }

  public final boolean handleMessage(JsRequest raw) {
    // Always answers true and changes nothing; BridgeMessageListener calls it before its host
    // check and ignores the result.
    return true;
  }

  public String rewriteUrl(String url) {
    // Only URLs on a whitelisted host are encoded; all others come back as the same string, which
    // ReaderWebViewClient compares against to decide whether to reload.
    if (CommonUtils.isNotEmpty(url) && this.isWhitelistedHost(Uri.parse(url).getHost())
        ) {
      url = this.urlRewriter.encodeValue(url, true);
    }
    return url;
  }

  public Observable<String> rewriteUrlAsync(String url) {
    // RxJava 2's just rejects null, so a null url fails at once; the rewrite runs on a computation
    // thread through the shared instance, not necessarily this one.
    return Observable.just(url)
        .observeOn(Schedulers.computation())
        .map(value -> JsBridgeService.InstanceHolder.INSTANCE.rewriteUrl(value));
  }

  /**
   * INSTANCE is built once, when InstanceHolder is first used, under the JVM's thread-safe class
   * initialization.
   */
  public static class InstanceHolder {
    public static final JsBridgeService INSTANCE = new JsBridgeService();
  }
}
