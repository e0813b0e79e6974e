/*
 * Robolectric tests of the reader's web view and the JavaScript bridge it exposes as
 * JSBridgeService. Before each test, the web-view start-up task runs and a CMS whitelist resource
 * is pushed, so ownpages.com counts as one of the app's own hosts. A ReaderActivity is then opened
 * on a page of that host and waited on until its URL loads. The call helper invokes a bridge
 * method by its namespaced name, idles the main looper and returns the last evaluated script.
 * Answers show up there as applyCallback with the callback id, and page events as emit with an
 * event name. Other tests drive the web view's clients directly, push CMS resources, or use
 * MockWebServer for downloads.
 */
package com.uc.vidchat.business.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.uc.vidchat.Await.until;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonParser;
import com.uc.vidchat.R;
import com.uc.vidchat.business.main.WebHomeActivity;
import com.uc.vidchat.business.image.ImageReaderActivity;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.cms.CmsManager;
import app.config2.DynamicConfig;
import app.cms.CmsResource;
import app.experiment.SpaceXConstants;
import app.launch.TaskCreator;
import com.uc.vidchat.business.detail.DetailActivity;
import com.uc.vidchat.business.forum.ForumVideoFeedActivity;
import com.uc.vidchat.model.entity.ForumEntity;
import f.r.j.c.share.ForumJoinEventCenter;
import jsbridge.dispatch.JsBridgeRegistry;
import jsbridge.dispatch.JsBridgeService;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ReaderJsBridgeTest {
    /**
     * Kept so a test can pause and resume the reader after setup.
     */
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity activity;
    private WebView webView;
    /**
     * The object the reader registers on the web view under JSBridgeService; its invoke is the
     * entry a page's script would use.
     */
    private JsBridgeService bridge;

    @Before
    public void openReader() {
        // The start-up task that LaunchActivity's project runs for the web view service.
        new TaskCreator.CommonWebViewTask().run();
        // The app's own pages are on the hosts the CMS lists; only such a page may use the bridge.
        CmsResource whitelist = new CmsResource();
        whitelist.resCode = "webview_ucparams_whitelist";
        // Gson's parseString is lenient, so unquoted keys and single quotes parse; hosts sit under
        // data, items and host_list, each an array, and the page below on m.ownpages.com passes
        // the check, so a subdomain of a listed host counts.
        whitelist.content = JsonParser.parseString("{data:[{items:[{host_list:[{host:'ownpages.com'}]}]}]}");
        // Pushing the resource into its subject hands it to subscribers; the idle below runs any
        // that deliver on the main looper.
        CmsManager.getInstance().getResourceSubject(whitelist.resCode).accept(whitelist);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("PAGE_URL", "http://m.ownpages.com/page.html").putExtra("PAGE_TITLE", "Page");
        // setup() runs the activity through resume, which starts loading PAGE_URL.
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.getBinding().webView;
        // Taken from the shadow's record of the registered interface, so the test calls the very
        // object the page would.
        bridge = (JsBridgeService) shadowOf(webView).getJavascriptInterface("JSBridgeService");
        // Loading is asynchronous; this polls the shadow's last loaded URL until it names the
        // page.
        waitForLoad(webView, "page.html");
    }

    /**
     * Invokes a bridge method and returns the script last evaluated once the main looper has run;
     * if the call evaluates nothing, an older script comes back, which is why tests check the
     * callback id in it.
     */
    private String call(String name, String args, String callbackId) {
        ShadowWebView shadow = shadowOf(webView);
        bridge.invoke(name, args, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getLastEvaluatedJavascript();
    }

    /**
     * A main-frame GET with a gesture and no headers, enough to feed URLs to the web view client's
     * override and intercept methods.
     */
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

    /**
     * A page's call passes the bridge's access check, reaches its handler and the answer comes back
     * through applyCallback; with no checker registered the same call is refused.
     */
    @Test
    public void pageCallIsAnsweredThroughCallback() {
        // The answer is applyCallback with cb1 and a JSON object whose success flag gives the
        // outcome.
        String js = call("device.getNetworkType", "{}", "cb1");
        assertTrue(js, js.startsWith("javascript:window.JSBridgeConsumer.applyCallback('cb1',"));
        assertTrue(js, js.contains("\"success\":true"));
        // The registry is a process-wide singleton; its checker is swapped out and restored in
        // finally so a failing assertion can't leave later tests without one.
        JsBridgeRegistry registry = JsBridgeRegistry.InstanceHolder.INSTANCE;
        JsBridgeRegistry.AccessChecker checker = registry.accessChecker;
        registry.accessChecker = null;
        try {
            js = call("device.getNetworkType", "{}", "cb1b");
        } finally {
            registry.accessChecker = checker;
        }
        // With no checker the same call is refused, and the error text mentions the whitelist.
        assertTrue(js, js.contains("'cb1b'") && js.contains("\"success\":false") && js.contains("whitelist"));
    }

    /** A page on a host the whitelist does not list is refused, and its call reaches no handler. */
    @Test
    public void unlistedPageIsRefused() {
        activity.loadUrl("http://127.0.0.1:1/other.html");
        waitForLoad(webView, "other.html");
        String js = call("ui.toast", "{message:'Saved',duration:1}", "cb1c");
        assertTrue(js, js.contains("'cb1c'") && js.contains("\"success\":false") && js.contains("whitelist"));
        // No toast at all shows the ui.toast handler never ran.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** Aliased names reach their handler; unknown methods fail; a name without a namespace is dropped. */
    @Test
    public void aliasUnknownMethodAndBadName() {
        // Success for navigation.back shows the alias reached a handler.
        String js = call("navigation.back", "{}", "cb2");
        assertTrue(js, js.contains("'cb2'") && js.contains("\"success\":true"));
        js = call("webview.noSuchMethod", "{}", "cb3");
        assertTrue(js, js.contains("'cb3'") && js.contains("\"success\":false"));
        // A name with no dot has no namespace, so nothing mentioning cb4 is evaluated; invoke is
        // called directly because call() would return an older script.
        bridge.invoke("nodot", "{}", "cb4");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("cb4"));
    }

    /** The page's links: the app's scheme opens the feed and closes the reader, newwindow=1 opens a new reader. */
    @Test
    public void schemeLinkAndNewWindow() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // With newwindow=1 the client handles the URL itself and returns true, starting another
        // ReaderActivity with the same PAGE_URL instead of loading it here.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://127.0.0.1:1/b?newwindow=1")));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/b?newwindow=1", started.getStringExtra("PAGE_URL"));
        // A link in the app's own scheme is handled as well: the feed screen starts and the reader
        // finishes.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("demoscheme://open")));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendVideoFeedActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Page events: progress shows until the page is loaded; a finished page is asked for its spm, which it reports back; the intent's title wins; resume events. */
    @Test
    public void pageEventsAndResumeEvents() {
        // Progress is fed straight into the chrome client: at 40 the bar shows 40, and at 100 it
        // is hidden.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, activity.getBinding().progressBar.getProgress());
        assertEquals(android.view.View.VISIBLE, activity.getBinding().progressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, activity.getBinding().progressBar.getVisibility());
        // A finished page makes the reader evaluate a script that calls webview.updatePageSpm; the
        // page's reply is played by the call below with an empty callback id.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:1/page.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("webview.updatePageSpm"));
        call("webview.updatePageSpm", "{spm:'a.b.c.d', pagename:'page_x'}", "");
        assertEquals("a.b.c.d", activity.spm);
        assertEquals("page_x", activity.pageName);
        // The title reported by the page does not replace the PAGE_TITLE of Page given in the
        // intent.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Own title");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Page", activity.viewModel.getTitle().getValue());
        // Pausing and resuming makes the reader send the page a webviewActive event.
        controller.pause().resume();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("webviewActive"));
    }

    /** Router handlers: the reader opens with the page's arguments and the calling view's index; debug is refused. */
    @Test
    public void routerOpensReaderAndRefusesDebug() {
        // Argument keys are intent extra names, so PAGE_URL is copied onto the started reader.
        String js = call("router.openReader", "{PAGE_URL:'http://127.0.0.1:1/r'}", "cb5");
        assertTrue(js, js.contains("\"success\":true"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/r", started.getStringExtra("PAGE_URL"));
        // The calling view's index travels as webview_index; only its being positive is checked.
        assertTrue(started.getIntExtra("webview_index", -1) > 0);
        // router.openDebug is refused when called from a page.
        js = call("router.openDebug", "{}", "cb6");
        assertTrue(js, js.contains("\"success\":false"));
        // forum_id 5 becomes a ForumEntity with id 5 under FORUM_ENTITY; item_id below becomes the
        // ITEM_ID string extra.
        call("router.openForumVideoFeed", "{forum_id:5}", "cb6b");
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForumVideoFeedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5L, ((ForumEntity) started.getSerializableExtra("FORUM_ENTITY")).getId());
        call("router.openDetail", "{item_id:'v9'}", "cb6c");
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v9", started.getStringExtra("ITEM_ID"));
    }

    /** Listed hosts from the CMS get their links rewritten, and a connectivity change reaches their page. */
    @Test
    public void listedHostRewrittenAndNetworkChange() {
        CmsResource resource = new CmsResource();
        resource.resCode = "webview_ucparams_whitelist";
        // Pushing another whitelist resource makes listed.com a listed host.
        resource.content = JsonParser.parseString("{data:[{items:[{host_list:[{host:'listed.com'}]}]}]}");
        CmsManager.getInstance().getResourceSubject(resource.resCode).accept(resource);
        shadowOf(Looper.getMainLooper()).idle();
        String url = "http://m.listed.com/p.html";
        activity.loadUrl(url);
        // The loaded URL starts with the requested one but differs, so parameters were appended
        // rather than the URL replaced.
        String loaded = waitForLoad(webView, "listed");
        assertNotEquals(url, loaded);
        assertTrue(loaded, loaded.startsWith(url));
        // The connectivity broadcast makes the reader emit networkChange to the page with the
        // current type.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:window.JSBridgeConsumer.emit('networkChange',{type:"));
        String js = call("biz.generateLanvoTorFromUrl", "{url:'" + url + "'}", "cb12c");
        // Cutting from after the first comma to before the last character strips
        // applyCallback('cb12c', and the closing parenthesis, leaving the JSON answer.
        String answer = JsonParser.parseString(js.substring(js.indexOf(',') + 1, js.length() - 1))
                .getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
        assertTrue(answer, answer.startsWith(url + "?app=vidchat&"));
    }

    /**
     * String.valueOf turns a not-yet-set null URL into the text null, so contains can run before
     * the first load.
     */
    private static String waitForLoad(WebView view, String part) {
        until(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains(part));
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * Same polling on the last evaluated script, for answers that arrive from background work.
     */
    private String waitForScript(String part) throws InterruptedException {
        until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains(part));
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** A bundle: its manifest, and each file stored under the md5 of its content. */
    private static byte[] bundleZip(String page) throws Exception {
        // Each entry is named by the hex MD5 of the page's UTF-8 bytes, and the manifest's res
        // name must match it.
        String md5 = okio.ByteString.encodeUtf8(page).md5().hex();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{module:'offline1',version:'1',res:[{name:'" + md5 + "',"
                    + "url:'http://offline.example/index.html',mimeType:'text/html'}]}").getBytes());
            zip.putNextEntry(new ZipEntry(md5));
            zip.write(page.getBytes());
        }
        return bytes.toByteArray();
    }

    /** The CMS lists an offline bundle; it is downloaded and unpacked, then the page's request is answered from it. */
    @Test
    public void offlineBundleFromCmsAnswersRequests() throws Exception {
        MockWebServer server = new MockWebServer();
        // The single queued response is the zip; takeRequest below confirms it was fetched from
        // /offline1.zip.
        server.enqueue(new MockResponse().setBody(new Buffer().write(bundleZip("<html>offline</html>"))));
        server.start();
        CmsResource resource = new CmsResource();
        // The super_cache resource lists the bundle's module, version and download URL.
        resource.resCode = "super_cache";
        resource.content = JsonParser.parseString("{data:[{items:[{module:'offline1',version:'1',downloadUrl:'"
                + server.url("/offline1.zip") + "'}]}]}");
        CmsManager.getInstance().getResourceSubject(resource.resCode).accept(resource);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceResponse response = null;
        // Download and unpacking run off the main thread: up to 500 tries 20 ms apart, about 10
        // seconds, idling the main looper each time until the client returns a response.
        for (int i = 0; i < 500 && response == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            response = client.shouldInterceptRequest(webView, request("http://offline.example/index.html"));
        }
        assertEquals("/offline1.zip", server.takeRequest().getPath());
        assertEquals("hit", response.getResponseHeaders().get("x-jallania"));
        assertEquals("<html>offline</html>", new String(response.getData().readAllBytes()));
        server.shutdown();
    }

    /** The page's image viewer opens on the given image and reports each page turn to the page's callback. */
    @Test
    public void imageViewerReportsPageTurns() {
        // webview_callback_2 names the page event that receives each page turn.
        String js = call("image.imageViewer", "{index:0,images:[{url:'http://127.0.0.1:1/a.jpg'},"
                + "{url:'http://127.0.0.1:1/b.jpg'}],webview_callback_2:'onImagePage'}", "cb7");
        assertTrue(js, js.contains("\"success\":true"));
        // The viewer intent is captured, not run, then built as an activity so its pager can be
        // turned.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ImageReaderActivity viewer = Robolectric.buildActivity(ImageReaderActivity.class, started).setup().get();
        // Turning to the second image emits onImagePage with index 1.
        viewer.mPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.JSBridgeConsumer.emit('onImagePage',{'index':1})",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** The web home loads the configured home host with the reader's toolbar hidden; one back press only warns. */
    @Test
    public void webHomeLoadsConfiguredHost() {
        // The home host is a closed loopback port; only the loaded URL is checked: that host, then
        // the /v2/humor/channel path and a query.
        DynamicConfig.Companion.set("home_web_host", "http://127.0.0.1:1");
        WebHomeActivity home = Robolectric.buildActivity(WebHomeActivity.class).setup().get();
        String loaded = waitForLoad(home.getBinding().webView, "127.0.0.1");
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:1/v2/humor/channel?"));
        assertEquals(android.view.View.GONE, home.getBinding().toolbar.getVisibility());
        // The first back press shows the double-click toast and keeps the page open.
        home.onBackPressed();
        assertEquals(home.getString(R.string.double_click_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    /** The page's file chooser asks for the storage permission: refused, a toast says so; granted, the picker opens for the reader's result. */
    @Test
    public void fileChooserBehindStoragePermission() {
        // Both storage permissions are asked for together.
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        };
        // Denied first: the chooser starts a permission request, which is answered by hand below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, (ValueCallback<Uri[]>) value -> { }, params);
        shadowOf(Looper.getMainLooper()).idle();
        // The permission helper's fragment, found by its tag, gets the result directly; both
        // entries denied lead to the denied toast.
        activity.getSupportFragmentManager().findFragmentByTag("RxPermissionsStandIn").onRequestPermissionsResult(
                42, storage, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.reader_storage_permission_denied), ShadowToast.getTextOfLatestToast());
        // Consuming the started permission request leaves the picker as the next started activity
        // below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // With both granted, the chooser opens the params' own intent straight away with request
        // code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, (ValueCallback<Uri[]>) value -> { }, params);
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(pick, started.intent);
        assertEquals(1, started.requestCode);
    }

    /** Media download: with the permission the file is fetched and the page's success callback runs; an unreachable server calls the fail callback with the network message. */
    @Test
    public void mediaDownloadReportsToPage() throws Exception {
        // The download writes to storage, so both permissions are granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("video bytes"));
        server.start();
        // result_listener names the page events for success and failure.
        call("media.download", "{url:'" + server.url("/v.mp4") + "',result_listener:{success:'onSaved',fail:'onFailed'}}", "cb8");
        String js = waitForScript("onSaved");
        assertTrue(js, js.contains("emit('onSaved'"));
        // The URL is taken before shutdown, so the second download targets a port where nothing
        // listens.
        String gone = server.url("/gone.mp4").toString();
        server.shutdown();
        call("media.download", "{url:'" + gone + "',result_listener:{success:'onSaved2',fail:'onFailed'}}", "cb9");
        js = waitForScript("onFailed");
        assertTrue(js, js.contains("emit('onFailed'"));
        // The failure also shows the network-error toast.
        assertEquals(activity.getString(R.string.download_file_network_error), ShadowToast.getTextOfLatestToast());
    }

    /** The reader's own handlers: a toast, and a confirm dialog whose answer goes back to the page's callback. */
    @Test
    public void uiToastAndConfirmAnswer() {
        call("ui.toast", "{message:'Saved',duration:1}", "cb10");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // events.onConfirm names the event that gets the answer.
        call("ui.confirm", "{title:'T',message:'Go?',okButton:'Yes',cancelButton:'No',events:{onConfirm:'onAnswer'}}", "cb11");
        app.dialog.ConfirmDialogFragment confirm = null;
        // The dialog is found among the activity's fragments; the last match is kept.
        for (androidx.fragment.app.Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (shown instanceof app.dialog.ConfirmDialogFragment) {
                confirm = (app.dialog.ConfirmDialogFragment) shown;
            }
        }
        // text_ok is the confirm button, so its click emits onAnswer with true.
        confirm.getDialog().findViewById(R.id.text_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.JSBridgeConsumer.emit('onAnswer',true)", shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * biz.getUCParams: the page's query is decoded and the app's common parameters are laid over it;
     * the experiment parameters of a scene are answered; a join reported by the page reaches the
     * forum listeners.
     */
    @Test
    public void bizParamsMergeCommonParams() {
        // %2520 only becomes x y after two decodings, so the query is decoded twice; the page's
        // app=page is overridden by the app's own value, vidchat.
        String js = call("biz.getUCParams", "{params:'q=x%2520y&app=page'}", "cb12");
        assertTrue(js, js.contains("\"q\":\"x y\"") && js.contains("\"app\":\"vidchat\""));
        // The primary scenario's id must be answered with expsParam and allTriggeredExpIds.
        js = call("biz.getExpsParamForSceneId", "{sceneId:'" + SpaceXConstants.getScenarioIdPrimary() + "'}", "cb12a");
        assertTrue(js, js.contains("\"success\":true") && js.contains("\"expsParam\":") && js.contains("\"allTriggeredExpIds\":"));
        ForumEntity[] joined = new ForumEntity[1];
        ForumJoinEventCenter.ForumJoinListener listener = forum -> joined[0] = forum;
        // The listener joins the event center's global set and is removed in finally so it can't
        // outlive the test.
        ForumJoinEventCenter.Companion.getInstance().globalListeners.add(listener);
        try {
            // Action IN reaches the listener as forum 12 with a join flag of 1.
            call("biz.updateData", "{type:'joinForum',data:{id:12,action:'IN'}}", "cb12b");
        } finally {
            ForumJoinEventCenter.Companion.getInstance().globalListeners.remove(listener);
        }
        assertEquals(12L, joined[0].getId());
        assertEquals(1, joined[0].getJoinInFlag());
    }

    /** share.shareTo opens the preset share sheet for the page's item. */
    @Test
    public void shareOpensShareSheet() throws InterruptedException {
        // The answer comes at once, but the share dialog appears later, so it is polled for.
        String js = call("share.shareTo", "{item_id:'7',url:''}", "cb13");
        assertTrue(js, js.contains("'cb13'") && js.contains("\"success\":true"));
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Device handlers: the network type is answered; storage set then get, per session and persistent, and removal. */
    @Test
    public void deviceNetworkTypeAndStorage() {
        String js = call("device.getNetworkType", "{}", "cb14");
        assertTrue(js, js.contains("\"type\":"));
        // A session item and an untyped, persistent item with the same name are kept apart,
        // holding v1 and v2.
        call("device.storage.setItem", "{name:'k',value:'v1',type:'session'}", "cb15");
        call("device.storage.setItem", "{name:'k',value:'v2'}", "cb16");
        js = call("device.storage.getItem", "{name:'k',type:'session'}", "cb17");
        assertTrue(js, js.contains("'cb17'") && js.contains("\"value\":\"v1\""));
        js = call("device.storage.getItem", "{name:'k'}", "cb18");
        assertTrue(js, js.contains("\"value\":\"v2\""));
        // Removing without a type clears the persistent one, and a missing item reads back as an
        // empty string.
        call("device.storage.removeItem", "{name:'k'}", "cb19");
        js = call("device.storage.getItem", "{name:'k'}", "cb20");
        assertTrue(js, js.contains("\"value\":\"\""));
    }

    /** log.send: a control hit is accepted; an unlisted event id is refused with its id. */
    @Test
    public void logAcceptedAndUnlistedRefused() {
        // 2101 is an accepted event id; args is a JSON string inside the JSON arguments, hence the
        // escaped quotes.
        String js = call("log.send", "{event_id:2101,arg1:'click',spm:'a.b.c.d',args:'{\\\"k\\\":\\\"v\\\"}'}", "cb21");
        assertTrue(js, js.contains("'cb21'") && js.contains("\"success\":true"));
        // 42 is not a listed event id, and the refusal names it.
        js = call("log.send", "{event_id:42}", "cb22");
        assertTrue(js, js.contains("\"success\":false") && js.contains("Illegal log event 42."));
    }

    /** ui.alert shows its dialog; ui.contextMenu shows the items and a tap sends the chosen item to the page. */
    @Test
    public void uiAlertAndContextMenu() {
        String js = call("ui.alert", "{title:'Note',message:'Done',button:'OK'}", "cb23");
        assertTrue(js, js.contains("'cb23'") && js.contains("\"success\":true"));
        app.dialog.AllowDialogFragment alert = null;
        for (androidx.fragment.app.Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (shown instanceof app.dialog.AllowDialogFragment) {
                alert = (app.dialog.AllowDialogFragment) shown;
            }
        }
        assertTrue(alert.getDialog().isShowing());
        // messageView shows the alert's title, Note.
        assertEquals("Note", ((android.widget.TextView) alert.getDialog().findViewById(R.id.messageView)).getText().toString());
        js = call("ui.contextMenu", "{items:[{title:'Copy',value:'c'},{title:'Report',value:'r'}],events:{onSelect:'onPick'}}", "cb24");
        assertTrue(js, js.contains("\"success\":true"));
        com.uc.vidchat.common.dialog.contextmenu.BottomSheetContextMenuDialog menu =
                (com.uc.vidchat.common.dialog.contextmenu.BottomSheetContextMenuDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The menu's list is measured and laid out by hand at 1000 by 1000 so its rows exist as
        // children; child 1 is Report.
        menu.binding.recyclerview.measure(0, 0);
        menu.binding.recyclerview.layout(0, 0, 1000, 1000);
        // Tapping Report emits onPick with value r and dismisses the menu.
        menu.binding.recyclerview.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:window.JSBridgeConsumer.emit('onPick',") && js.contains("\"value\":\"r\""));
        assertFalse(menu.isShowing());
    }

    /** ui.nativeTextInput: create shows the input with its value; the typed text is sent on submit, then the hide. */
    @Test
    public void nativeTextInputShowsAndSubmits() {
        // Creating the input shows it at once, holding the value hi.
        String js = call("ui.nativeTextInput.create", "{id:'in1',value:'hi',placeHolder:'Say',"
                + "events:{onShow:'onInShow',onHide:'onInHide',onSubmit:'onInSubmit'}}", "cb25");
        assertTrue(js, js.contains("'cb25'") && js.contains("\"success\":true"));
        app.dialog.InputDialog input = (app.dialog.InputDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        assertEquals("hi", input.binding.inputText.getText().toString());
        input.binding.inputText.setText("hello page");
        // button3 submits: onInSubmit is emitted at once with the typed text, and onInHide follows
        // once the main looper runs.
        input.binding.button3.performClick();
        js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:window.JSBridgeConsumer.emit('onInSubmit',") && js.contains("\"value\":\"hello page\""));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:window.JSBridgeConsumer.emit('onInHide',"));
        assertFalse(input.isShowing());
    }

    /** ui.nativeTextInput.show of an id the page never created is answered with an error. */
    @Test
    public void nativeTextInputShowUnknownId() {
        // in9 was never created, so showing it fails with No such input.
        String js = call("ui.nativeTextInput.show", "{id:'in9'}", "cb26");
        assertTrue(js, js.contains("'cb26'") && js.contains("\"success\":false") && js.contains("No such input."));
    }

    /** log.send 2001: a page height in fractional pixels is kept as a page property, and the page's later events still arrive. */
    @Test
    public void fractionalPageHeightKeepsPageEvents() {
        // A fractional height of 12.5 must not break handling; a later 900 is what the page
        // property then holds.
        String js = call("log.send", "{event_id:2001,args:'{\\\"rd_height_px\\\":\\\"12.5\\\"}'}", "cb27");
        assertTrue(js, js.contains("'cb27'") && js.contains("\"success\":true"));
        call("log.send", "{event_id:2001,args:'{\\\"rd_height_px\\\":\\\"900\\\"}'}", "cb28");
        // The analytics tracker's page properties for this activity keep the latest height as
        // text.
        assertEquals("900", com.ut.mini.UTAnalytics.getInstance().getDefaultTracker().getPageProperties(activity).get("rd_height_px"));
    }
}
