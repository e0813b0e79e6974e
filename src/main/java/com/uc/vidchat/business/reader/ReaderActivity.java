/*
 * Shows a web page in a data-bound screen and keeps an analytics page-property map in step with
 * what the page reports. onCreate builds the view model and binding, subscribes to the web view's
 * page-event and page-error streams on the main thread for the lifecycle, loads PAGE_URL from the
 * intent and sends the first status. handlePageEvent and handlePageError turn page activity into
 * tracker updates through the shared pageProperties map. reportPageStatus writes into that map,
 * and onResume sends it again. onPause and onResume tell the page through JavaScript whether the
 * screen is active.
 */
package com.uc.vidchat.business.reader;

import androidx.lifecycle.ViewModelProviders;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.collection.ArrayMap;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.uc.vidchat.R;
import com.uc.vidchat.common.BaseActivity;
import com.ut.mini.UTAnalytics;

import com.uber.autodispose.ObservableSubscribeProxy;
import app.packages.CommonUtils;
import app.reader.state.AcceptPageErrorEventRef;
import app.reader.state.AcceptPageEventRef;
import app.reader.state.BackClickListener;
import app.reader.state.FunctionConsumer;
import app.reader.state.JsBridgeService;
import app.reader.state.ProgressObserver;
import app.reader.state.ReaderViewModel;
import app.ui.binding.WebViewBindingBase;

import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import kotlin.text.StringsKt;

public class ReaderActivity extends BaseActivity {
    /**
     * Passed to ViewModelProviders.of in onCreate to build the ReaderViewModel.
     */
    public ViewModelProvider.Factory viewModelFactory;
    public ReaderViewModel viewModel;
    public WebViewBindingBase binding;
    /**
     * Properties gathered over the page's life; shown code only adds or overwrites entries, and
     * the whole map is sent to the tracker each time.
     */
    public final ArrayMap<String, String> pageProperties = new ArrayMap<>();

    public int renderHeightPx = -1;

    /**
     * The deepest scroll offset seen so far, which rd_ratio is measured from.
     */
    public int maxScrollY = -1;

    /**
     * Set in onPause and cleared in onResume, so resumeForeground is sent only on resumes that
     * follow a pause, not on the first resume after creation.
     */
    public boolean isPaused;

    /**
     * Starts as the default key built from "webview" and is replaced by a type 2 event's spm;
     * onResume passes the current value to pageAppearDonotSkip.
     */
    public String spm;

    /**
     * Stays at this default until a type 2 event carries a non-blank page name.
     */
    public String pageName;

    public ReaderActivity() {
        spm = CommonUtils.buildDefaultKey("webview");
        pageName = "page_vidchat_unknown";
    }

    /**
     * Dispatches on the event type; types other than 0 to 4 do nothing.
     */
    public final void handlePageEvent(DefaultWebView.PageEvent pageEvent) {
        switch (pageEvent.type) {
            case 0:
                // Passes the current page's spm and item on to the next page
                if (pageEvent.hidden) {
                    return;
                }
                Map<String, String> nextProperties = new ArrayMap<>();
                String pageSpm = pageEvent.spm;
                if (pageSpm != null && !StringsKt.isBlank(pageSpm)) {
                    nextProperties.put("spm-url", pageEvent.spm);
                }

                String itemId = pageEvent.itemId;
                if (itemId != null && !StringsKt.isBlank(itemId)) {
                    nextProperties.put("ac", "pd_page");
                    nextProperties.put("product_id", pageEvent.itemId);
                }
                // The next page always starts with rd_ratio "0", whatever this page reached.
                nextProperties.put("rd_ratio", "0");
                UTAnalytics.s_instance.getDefaultTracker().updateNextPageProperties(nextProperties);
                return;
            case 1:
                // Asks the page to report its spm and page name from its meta tags
                JsBridgeService.emitJs(binding.webView, "javascript:window.JSBridgeService.invoke('webview.updatePageSpm', JSON.stringify({spm: (document.querySelector('[name=spm-id]') || {}).content, pagename: (document.querySelector('[name=page-name]') || { }).content}), '');");
                return;
            case 2:
                String eventSpm = pageEvent.spm;
                if (eventSpm != null && !StringsKt.isBlank(eventSpm)) {
                    String spmCandidate = pageEvent.spm;
                    String spmCnt;
                    // spm-cnt is rebuilt from the second to fourth dot-separated segments, with
                    // "0" for any that are missing. For example, "a.b.c" gives
                    // buildVidchatKey("b", "c", "0"), and the first segment is dropped.
                    if (CommonUtils.isEmpty(spmCandidate)) {
                        spmCnt = CommonUtils.buildVidchatKey("0", "0", "0");
                    } else {
                        String[] parts = CommonUtils.split(spmCandidate, ".");
                        spmCnt = CommonUtils.buildVidchatKey(parts.length >= 2 ? parts[1] : "0",
                                parts.length >= 3 ? parts[2] : "0",
                                parts.length >= 4 ? parts[3] : "0");
                    }
                    // A null category keeps the ev_ct already in the map, such as "article" from
                    // onCreate, while status is set to "1".
                    reportPageStatus(spmCnt, null, true);
                    // The raw spm is stored, not the rebuilt spm-cnt, so the next onResume reports
                    // the page's own spm.
                    this.spm = pageEvent.spm;
                }

                String eventPageName = pageEvent.pageName;
                if (eventPageName != null && !StringsKt.isBlank(eventPageName)) {
                    // Stored as well as sent, so onResume can apply the name again after a pause.
                    UTAnalytics.s_instance.getDefaultTracker().updatePageName(this, pageEvent.pageName);
                    this.pageName = pageEvent.pageName;
                }
                return;
            case 3:
                // A title passed in the intent wins over the page's own title
                String intentTitle = this.getIntent().getStringExtra("PAGE_TITLE");
                if (intentTitle != null && !StringsKt.isBlank(intentTitle)) {
                    this.viewModel.getTitle().setValue(intentTitle);
                    return;
                }

                // With no intent title, the page title is used even when it is null.
                this.viewModel.getTitle().setValue(pageEvent.title);
                return;
            case 4:
                // Page params are merged into the map, and later values win: existing {a=0, b=2}
                // with params {a=1} gives {a=1, b=2}.
                Map<String, String> pageEventParams = pageEvent.params;
                if (pageEventParams != null) {
                    int size = this.pageProperties.size();
                    this.pageProperties.ensureCapacity(pageEventParams.size() + size);
                    for (Map.Entry<String, String> entry : pageEventParams.entrySet()) {
                        this.pageProperties.put(entry.getKey(), entry.getValue());
                    }
                    UTAnalytics.s_instance.getDefaultTracker().updatePageProperties(this, this.pageProperties);
                    if (pageEvent.params.containsKey("rd_height_px")) {
                        Object heightValue = pageEvent.params.get("rd_height_px");
                        // An rd_height_px that is not a decimal integer string is ignored and
                        // renderHeightPx keeps its previous value; renderHeightPx keeps -1
                        // until a type 4 event carries this key.
                        try {
                            renderHeightPx = Integer.parseInt((String) heightValue);
                        } catch (NumberFormatException e) {
                            Log.w("ReaderActivity", "invalid rd_height_px " + heightValue);
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Logs the error and reports status "0", keeping the spm-cnt and ev_ct already in the map.
     */
    public final void handlePageError(DefaultWebView.PageErrorEvent pageErrorEvent) {
        StringBuilder message = new StringBuilder();
        message.append("acceptPageErrorEvent ");
        message.append(pageErrorEvent);
        Log.w("ReaderActivity", message.toString());
        this.reportPageStatus(null, null, false);
    }

    public final WebViewBindingBase getBinding() {
        return this.binding;
    }

    /**
     * Null or blank URLs are ignored, so the current page stays loaded.
     */
    public final void loadUrl(String url) {
        if (url != null && !StringsKt.isBlank(url)) {
            this.binding.webView.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries a file-chooser result; the result code and data are parsed into
        // the form the web view's onFileChosen takes.
        if (requestCode == 1) {
            this.binding.webView.onFileChosen(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before the binding, because it is set on the binding just
        // below.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ReaderViewModel.class);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_reader);
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);

        Toolbar toolbar = binding.toolbar;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only the action bar's built-in title is hidden; the bar itself stays as the toolbar.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        // Page events and page errors are delivered on the main thread until the lifecycle ends
        Object pageEvents = binding.webView.trackSubject.observeOn(AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(getLifecycle())));
        AcceptPageEventRef pageEventReference = new AcceptPageEventRef(this);
        ((ObservableSubscribeProxy) pageEvents).subscribe(new FunctionConsumer(pageEventReference));
        Object pageErrors = binding.webView.errorSubject.observeOn(AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(getLifecycle())));
        AcceptPageErrorEventRef pageErrorReference = new AcceptPageErrorEventRef(this);
        ((ObservableSubscribeProxy) pageErrors).subscribe(new FunctionConsumer(pageErrorReference));

        // A missing or blank PAGE_URL leaves the web view empty.
        String pageUrl = this.getIntent().getStringExtra("PAGE_URL");
        if (pageUrl != null && !StringsKt.isBlank(pageUrl)) {
            binding.webView.loadUrl(pageUrl);
        }

        // The title is cleared on creation so only a later type 3 event or the PAGE_TITLE extra
        // sets it.
        viewModel.getScrollY().observe(this, new ProgressObserver(this));
        viewModel.getTitle().setValue(null);
        // Runs after the binding exists because reportPageStatus reads the web view's URL; it
        // sends the default spm as spm-cnt with ev_ct "article".
        this.reportPageStatus(this.spm, "article", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after super.onDestroy, when the lifecycle-bound subscriptions
        // from onCreate have already ended.
        this.binding.webView.destroy();
    }

    @Override
    public void onPause() {
        // Marked before the tracker and page are told, so the next onResume knows a pause
        // happened.
        this.isPaused = true;
        UTAnalytics.s_instance.getDefaultTracker().pageDisAppear(this);
        super.onPause();
        this.binding.webView.evaluateJavascript("javascript:window.JSBridgeConsumer.emit('webviewActive',{isActive: false})", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spm, page name and property map are sent again on every resume, so the tracker holds
        // the latest values gathered from page events.
        UTAnalytics.s_instance.getDefaultTracker().pageAppearDonotSkip(this, this.spm);
        UTAnalytics.s_instance.getDefaultTracker().updatePageName(this, pageName);
        UTAnalytics.s_instance.getDefaultTracker().updatePageProperties(this, this.pageProperties);
        if (this.isPaused) {
            this.isPaused = false;
            JsBridgeService.emitEvent(this.binding.webView, "resumeForeground", null);
        }

        // The page is told it is active on every resume, including the first.
        this.binding.webView.evaluateJavascript("javascript:window.JSBridgeConsumer.emit('webviewActive',{isActive: true})", null);
    }

    /**
     * Updates only the given parts of the map and then sends all of it; for example, (null, null,
     * false) keeps spm-cnt and ev_ct, sets status "0" and refreshes host.
     */
    public final void reportPageStatus(String spm, String category, boolean status) {
        if (spm != null) {
            this.pageProperties.put("spm-cnt", spm);
        }

        if (category != null) {
            this.pageProperties.put("ev_ct", category);
        }

        this.pageProperties.put("status", status ? "1" : "0");
        String url = this.binding.webView.getUrl();
        // Before any page has loaded getUrl can be null, and then the host from earlier stays in
        // the map.
        if (url != null) {
            Uri uri = Uri.parse(url);
            this.pageProperties.put("host", uri.getHost());
        }

        UTAnalytics.s_instance.getDefaultTracker().updatePageProperties(this, this.pageProperties);
    }
}
