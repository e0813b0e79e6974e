package com.uc.vidchat.business.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonParser;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

import app.cms.CmsManager;
import app.cms.CmsResource;
import app.launch.TaskCreator;
import jsbridge.dispatch.JsBridgeService;

@RunWith(RobolectricTestRunner.class)
public class ReaderJsBridgeTest {
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity activity;
    private WebView webView;
    private JsBridgeService bridge;

    @Before
    public void openReader() {
        // The start-up task that LaunchActivity's project runs for the web view service.
        new TaskCreator.CommonWebViewTask().run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("PAGE_URL", "http://127.0.0.1:1/page.html").putExtra("PAGE_TITLE", "Page");
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.getBinding().webView;
        bridge = (JsBridgeService) shadowOf(webView).getJavascriptInterface("JSBridgeService");
    }

    private String call(String name, String args, String callbackId) {
        ShadowWebView shadow = shadowOf(webView);
        bridge.invoke(name, args, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getLastEvaluatedJavascript();
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** A page's call reaches its handler and the answer comes back through applyCallback. */
    @Test
    public void pageCallIsAnsweredThroughCallback() {
        String js = call("device.getNetworkType", "{}", "cb1");
        assertTrue(js, js.startsWith("javascript:window.JSBridgeConsumer.applyCallback('cb1',"));
        assertTrue(js, js.contains("\"success\":true"));
    }

    /** Aliased names reach their handler; unknown methods fail; a name without a namespace is dropped. */
    @Test
    public void aliasUnknownMethodAndBadName() {
        String js = call("navigation.back", "{}", "cb2");
        assertTrue(js, js.contains("'cb2'") && js.contains("\"success\":true"));
        js = call("webview.noSuchMethod", "{}", "cb3");
        assertTrue(js, js.contains("'cb3'") && js.contains("\"success\":false"));
        bridge.invoke("nodot", "{}", "cb4");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("cb4"));
    }

    /** The page's links: the app's scheme opens the feed and closes the reader, newwindow=1 opens a new reader. */
    @Test
    public void schemeLinkAndNewWindow() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://127.0.0.1:1/b?newwindow=1")));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/b?newwindow=1", started.getStringExtra("PAGE_URL"));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("demoscheme://open")));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendVideoFeedActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Page events: a finished page is asked for its spm, which it reports back; the intent's title wins; resume events. */
    @Test
    public void pageEventsAndResumeEvents() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:1/page.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("webview.updatePageSpm"));
        call("webview.updatePageSpm", "{spm:'a.b.c.d', pagename:'page_x'}", "");
        assertEquals("a.b.c.d", activity.spm);
        assertEquals("page_x", activity.pageName);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Own title");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Page", activity.viewModel.getTitle().getValue());
        controller.pause().resume();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("webviewActive"));
    }

    /** Router handlers: the reader opens with the page's arguments and the calling view's index; debug is refused. */
    @Test
    public void routerOpensReaderAndRefusesDebug() {
        String js = call("router.openReader", "{PAGE_URL:'http://127.0.0.1:1/r'}", "cb5");
        assertTrue(js, js.contains("\"success\":true"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/r", started.getStringExtra("PAGE_URL"));
        assertTrue(started.getIntExtra("webview_index", -1) > 0);
        js = call("router.openDebug", "{}", "cb6");
        assertTrue(js, js.contains("\"success\":false"));
    }

    /** Listed hosts from the CMS get their links rewritten, and a connectivity change reaches their page. */
    @Test
    public void listedHostRewrittenAndNetworkChange() {
        CmsResource resource = new CmsResource();
        resource.resCode = "webview_ucparams_whitelist";
        resource.content = JsonParser.parseString("{data:[{items:[{host_list:[{host:'listed.com'}]}]}]}");
        CmsManager.getInstance().getResourceSubject(resource.resCode).accept(resource);
        shadowOf(Looper.getMainLooper()).idle();
        String url = "http://m.listed.com/p.html";
        activity.loadUrl(url);
        String loaded = waitForLoad();
        assertNotEquals(url, loaded);
        assertTrue(loaded, loaded.startsWith(url));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:window.JSBridgeConsumer.emit('networkChange',{type:"));
    }

    private String waitForLoad() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("listed")) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(webView).getLastLoadedUrl();
    }
}
