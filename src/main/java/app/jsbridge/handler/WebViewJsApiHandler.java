/*
 * JS dispatcher that works only when the calling WebView is a DefaultWebView, matching methods
 * without regard to letter case. "back" and "popWindow" both call onPageReady on the view.
 * "updatePageSpm" logs the args and passes the optional spm and pagename values to trackSpmEvent.
 * Any other method fails with "No such method.", and a plain WebView gets a failure message that
 * names the method.
 */
package app.jsbridge.handler;

import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.business.reader.DefaultWebView;
import com.uc.vidchat.business.reader.jsbridge.JSResponse;
import jsbridge.dispatch.JsDispatcher;
import jsbridge.dispatch.JsRequest;

public class WebViewJsApiHandler extends JsDispatcher {
    @Override
    public JSResponse handle(JsRequest request) {
        WebView webView = request.webView;
        // A WebView of any other class, or a null one, leaves defaultWebView null and leads to the
        // failure branch.
        DefaultWebView defaultWebView = webView instanceof DefaultWebView ? (DefaultWebView) webView : null;
        JSResponse response = new JSResponse(request);
        if (defaultWebView != null) {
            if ("back".equalsIgnoreCase(request.method) || "popWindow".equalsIgnoreCase(request.method)) {
                defaultWebView.onPageReady();
                response.success = true;
                return response;
            } else if ("updatePageSpm".equalsIgnoreCase(request.method)) {
                Object[] logArgs = new Object[1];
                Object logArg = request.args;
                if (logArg == null) {
                    // Null args are logged as the text "null" so the format argument is never
                    // null.
                    logArg = "null";
                }
                logArgs[0] = logArg;
                LogInternal.d("JSBridgeService", "page spm %s", logArgs);
                JsonObject spmArgs = request.args;
                String pageName = null;
                // Each key is read only if present, and a missing key is passed as null. For
                // example, {"spm":"a.b"} calls trackSpmEvent("a.b", null), and null args call
                // trackSpmEvent(null, null).
                String spm = spmArgs != null && spmArgs.has("spm") ? request.args.get("spm").getAsString() : null;
                JsonObject pageNameArgs = request.args;
                if (pageNameArgs != null && pageNameArgs.has("pagename")) {
                    pageName = request.args.get("pagename").getAsString();
                }
                defaultWebView.trackSpmEvent(spm, pageName);
                response.success = true;
                return response;
            } else {
                response.success = false;
                response.errorMessage = "No such method.";
                return response;
            }
        } else {
            response.success = false;
            response.errorMessage = String.format("Method %s can just call in Class<? extends DefaultWebview>", new Object[]{request.method});
            return response;
        }
    }
}
