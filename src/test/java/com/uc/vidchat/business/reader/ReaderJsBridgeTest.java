package com.uc.vidchat.business.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.launch.TaskCreator;
import jsbridge.dispatch.JsBridgeService;

@RunWith(RobolectricTestRunner.class)
public class ReaderJsBridgeTest {
    private WebView webView;
    private JsBridgeService bridge;

    @Before
    public void openReader() {
        // The start-up task that LaunchActivity's project runs for the web view service.
        new TaskCreator.CommonWebViewTask().run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("PAGE_URL", "http://127.0.0.1:1/page.html").putExtra("PAGE_TITLE", "Page");
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        webView = activity.getBinding().webView;
        bridge = (JsBridgeService) shadowOf(webView).getJavascriptInterface("JSBridgeService");
    }

    private String call(String name, String callbackId) {
        ShadowWebView shadow = shadowOf(webView);
        bridge.invoke(name, "{}", callbackId);
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getLastEvaluatedJavascript();
    }

    /** A page's call reaches its handler and the answer comes back through applyCallback. */
    @Test
    public void pageCallIsAnsweredThroughCallback() {
        String js = call("device.getNetworkType", "cb1");
        assertTrue(js, js.startsWith("javascript:window.JSBridgeConsumer.applyCallback('cb1',"));
        assertTrue(js, js.contains("\"success\":true"));
    }

    /** Aliased names reach their handler; unknown methods fail; a name without a namespace is dropped. */
    @Test
    public void aliasUnknownMethodAndBadName() {
        String js = call("navigation.back", "cb2");
        assertTrue(js, js.contains("'cb2'") && js.contains("\"success\":true"));
        js = call("webview.noSuchMethod", "cb3");
        assertTrue(js, js.contains("'cb3'") && js.contains("\"success\":false"));
        bridge.invoke("nodot", "{}", "cb4");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("cb4"));
    }
}
