/*
 * A JallaNia cache for WebView resources, exposed as one lazily created instance built by passing
 * null to the EmptyBundle constructor. It reports itself as always enabled, with the largest int
 * as its update interval. RequestHolder wraps a WebResourceRequest as a Reporter.
 */
package jsbridge.cache;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.jallania.JallaNia;
import jallania.callback.Reporter;

public class WebResourceCache<R> extends JallaNia<R> {
    public WebResourceCache(EmptyBundle bundle) {
    }

    public static JallaNia<WebResourceResponse> getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public WebResourceCache() {
    }

    private static final class InstanceHolder {
        public static final JallaNia<WebResourceResponse> INSTANCE = new WebResourceCache<>(null);
    }

    public static class RequestHolder implements Reporter {
        public WebResourceRequest request;

        public RequestHolder(WebResourceRequest request) {
            this.request = request;
        }
    }

    @Override
    public long getUpdateInterval() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
