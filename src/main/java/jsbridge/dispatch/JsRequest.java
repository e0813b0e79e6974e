package jsbridge.dispatch;

import android.webkit.WebView;

import f.g.d.x;

/**
 * args stays null when parsing fails; webView is null once collected.
 */
public class JsRequest {

    public String namespace;

    public String method;

    public x args;

    public String callbackId;

    public WebView webView;

}
