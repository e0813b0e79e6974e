/*
 * Carries one parsed bridge call from JsBridgeService to a dispatcher.
 */
package jsbridge.dispatch;

import android.webkit.WebView;

import com.google.gson.JsonObject;

public class JsRequest {

    public String namespace;

    public String method;

    public JsonObject args;

    public String callbackId;

    public WebView webView;

}
