/*
 * Webview index key string, kept in a static field that isn't final.
 */
package app.core.base;

public final class WebViewKeys {
  public static String webviewIndexKey = "webview_index";
}
