/*
 * Exposes one JavaScript-callable entry point. It turns a page's call into a JsRequest, routes it
 * through JsBridgeRegistry to a JsDispatcher and returns the JSResponse by calling
 * window.JSBridgeConsumer.applyCallback in the page. The WebView is held weakly, so once it is
 * collected, replies are dropped.
 */
package jsbridge.dispatch;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.business.reader.jsbridge.JSResponse;

import com.google.gson.JsonObject;

import f.r.e.holder.SharedClientHolder;
import app.packages.CommonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;

public class JsBridgeService {

    public WeakReference<WebView> webViewRef;

    public JsBridgeService(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void invoke(String namespaceMethod, String args, String callbackId) {
        JsBridgeRegistry registry = JsBridgeRegistry.InstanceHolder.INSTANCE;
        String method;
        // An alias maps a called name to a namespace.method name, for example share to
        // social.share. Names not in the map pass through unchanged.
        if (registry.aliasMap != null && registry.aliasMap.containsKey(namespaceMethod)) {
            method = registry.aliasMap.get(namespaceMethod);
        } else {
            method = namespaceMethod;
        }
        LogInternal.i("JSBridgeService", "invoke %s, mapped to %s", namespaceMethod, method);
        // The name is split at the first dot, so social.share.open gives namespace social and
        // method share.open. A name with no dot returns here, and the page gets no callback at
        // all.
        int pos = method.indexOf(".");
        if (pos < 0) {
            return;
        }
        JsRequest req = new JsRequest();
        req.namespace = method.substring(0, pos);
        req.method = method.substring(pos + 1);
        req.callbackId = callbackId;
        req.webView = webViewRef.get();
        // Malformed JSON is only logged and leaves args null; the call still goes on to its
        // handler.
        try {
            req.args = SharedClientHolder.getClient().fromJson(args, JsonObject.class);
        } catch (Exception e) {
            LogInternal.i("JSBridgeService", "Parsing args[%s] error by %s", args == null ? "null" : args, e.getMessage());
        }

        JsDispatcher targetHandler = registry.defaultHandler;

        if (registry.namespaceHandlers != null) {
            targetHandler = registry.namespaceHandlers.get(req.namespace);
        }

        if (targetHandler == null) {
            targetHandler = registry.defaultHandler;
        }

        // An empty namespace (".open") or an empty method ("social.") always goes to the default
        // handler, even if a dispatcher is registered under an empty name.
        if (CommonUtils.isEmpty(req.namespace) || CommonUtils.isEmpty(req.method)) {
            targetHandler = registry.defaultHandler;
        }

        // A handler error becomes a failed JSResponse with the exception message, so the page
        // still gets a reply. A method in ignoredMethods completes empty and sends no reply.
        targetHandler.dispatch(req)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(t -> {
                    JSResponse resp = new JSResponse(req);
                    resp.success = false;
                    resp.errorMessage = t.getMessage();
                    return Observable.just(resp);
                })
                .subscribe((Consumer<JSResponse>) resp -> {
                    // When there is no callback id, the result is discarded.
                    if (CommonUtils.isNotEmpty(resp.request.callbackId)) {
                        String responseJson = SharedClientHolder.getClient().toJson(resp, JSResponse.class);
                        // The callback id comes from the page, so it is escaped before it goes into a JS string literal
                        String safeCallbackId = resp.request.callbackId.trim().replace("\\", "\\\\").replace("'", "\\'");
                        String callback = String.format("javascript:window.JSBridgeConsumer.applyCallback('%s',%s)", safeCallbackId, responseJson);
                        LogInternal.i("JSBridgeService", "callback : %s", callback);
                        if (webViewRef.get() != null) {
                            webViewRef.get().evaluateJavascript(callback, value -> LogInternal.d("JSBridgeService", "callback answer: %s", value));
                        }
                    }
                });
    }
}
