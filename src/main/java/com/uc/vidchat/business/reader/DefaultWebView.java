/*
 * A WebView that configures itself at construction: settings, reader clients, user agent and a JS
 * bridge, and it registers itself weakly in a shared registry. loadUrl passes every URL through an
 * asynchronous rewrite and loads the result on the main thread. Scroll offset and load progress go
 * to LiveData objects bound through the static adapters, and tracking events go out on
 * trackSubject. A file-chooser flow keeps one pending callback, which startFileChooser sets and
 * onFileChosen answers.
 */
package com.uc.vidchat.business.reader;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.R;

import app.base.toast.ToastUtil;
import app.packages.CommonUtils;
import app.reader.state.ReaderChromeClient;
import app.reader.state.ReaderWebViewClient;
import jsbridge.dispatch.JsBridgeService;

import java.lang.ref.WeakReference;
import java.util.Map;

public class DefaultWebView extends WebView {

    /**
     * Holds at most one pending chooser callback, and each delivery clears it.
     */
    public ValueCallback<Uri[]> filePathCallback;

    public boolean banPageJump = false;
    /**
     * Receives PageEvents from trackWithParams (type 4) and trackSpmEvent (type 2).
     */
    public com.jakewharton.rxrelay2.PublishRelay<PageEvent> trackSubject;
    public com.jakewharton.rxrelay2.PublishRelay<CustomViewHolder> customViewSubject;
    public com.jakewharton.rxrelay2.PublishRelay<PageErrorEvent> errorSubject;
    public static boolean loggingEnabled = true;
    /**
     * Requests are answered from the offline bundle cache while this is set.
     */
    public static boolean jallaNiaEnabled = true;
    /**
     * init reads this during construction, so it must be set before the view is created for the
     * debug overlay to appear.
     */
    public static boolean showDebugInfo = false;
    private static final String TAG = "DefaultWebView";
    public TextView debugTextView;
    public boolean canGoBack = true;
    /**
     * Stays null until setScrollY binds it, and onScrollChanged skips the update while it is null.
     */
    public MutableLiveData<Integer> scrollY;
    public MutableLiveData<Integer> progress;

    /**
     * Does nothing when no progress LiveData is bound. setValue has to be called on the main
     * thread.
     */
    public static void updateProgress(DefaultWebView view, int newProgress) {
        MutableLiveData<Integer> progress = view.progress;
        if (progress != null) {
            progress.setValue(newProgress);
        }
    }

    public static TextView getDebugTextView(DefaultWebView view) {
        return view.debugTextView;
    }

    public static boolean getBanPageJump(DefaultWebView view) {
        return view.banPageJump;
    }

    public static boolean getCanGoBack(DefaultWebView view) {
        return view.canGoBack;
    }

    public static void setCanGoBack(DefaultWebView view, boolean canGoBack) {
        view.canGoBack = canGoBack;
    }

    public static boolean isRedirectRequest(DefaultWebView view, WebView webView, WebResourceRequest request) {
        return view.isRedirect(webView, request);
    }

    public static boolean isNewWindowRequest(DefaultWebView view, WebResourceRequest request) {
        return view.isNewWindow(request);
    }

    /**
     * Binding adapter: the page progress goes to this LiveData.
     */
    public static void setProgress(DefaultWebView view, MutableLiveData<Integer> progress) {
        view.progress = progress;
    }

    /**
     * Binding adapter: the scroll offset goes to this LiveData.
     */
    public static void setScrollY(DefaultWebView view, MutableLiveData<Integer> scrollY) {
        view.scrollY = scrollY;
    }

    {
        // The instance initializer runs in each constructor right after the super call, so every
        // constructor goes through init.
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void init() {
        // This switch is static and affects every WebView in the process, not only this one.
        if (CommonUtils.getBooleanFlag()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        trackSubject = com.jakewharton.rxrelay2.PublishRelay.create();
        customViewSubject = com.jakewharton.rxrelay2.PublishRelay.create();
        errorSubject = com.jakewharton.rxrelay2.PublishRelay.create();
        if (showDebugInfo && debugTextView == null) {
            debugTextView = new TextView(getContext());
            debugTextView.setBackgroundColor(0x66000000);
            debugTextView.setTextColor(0xFF88FF88);
            debugTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            debugTextView.setVisibility(View.VISIBLE);
            addView(debugTextView);
        }

        setWebChromeClient(new ReaderChromeClient(this));
        setWebViewClient(new ReaderWebViewClient(this));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBlockNetworkImage(false);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setSupportZoom(false);
        getSettings().setAppCacheEnabled(false);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        String userStr = getSettings().getUserAgentString();
        // Appends the app tag to the default agent, so "…Mobile Safari/537.36" becomes "…Mobile
        // Safari/537.36 vidchat/1.0.5.0006".
        getSettings().setUserAgentString(String.format("%s vidchat/%s", userStr, "1.0.5.0006"));
        // Page scripts reach the bridge object under the global name JSBridgeService.
        addJavascriptInterface(new JsBridgeService(this), "JSBridgeService");
        // Keep a weak reference to this view under the next free id
        app.reader.state.JsBridgeService registry = app.reader.state.JsBridgeService.InstanceHolder.INSTANCE;
        // The post-increment stores the view under the current counter value and then advances it,
        // so with counter 3 the view is kept under id 3 and the counter becomes 4. The weak
        // reference lets the view be collected while it is still in the registry.
        registry.webViews.put(registry.idCounter++, new WeakReference<>(this));
    }

    public DefaultWebView(Context context) {
        super(context);
    }

    public DefaultWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadUrl(String url) {
        // The actual load happens only after the rewrite emits. It runs on the main thread, so it
        // finishes after this method returns.
        app.reader.state.JsBridgeService.InstanceHolder.INSTANCE.rewriteUrlAsync(url)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<String>) resolvedUrl -> {
                    super.loadUrl(resolvedUrl);
                });
    }

    public void onPageReady() {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LogInternal.i(TAG, "Scroll form %d to %d", oldt, t);
        if (scrollY != null) {
            // Publishes the new top offset t.
            scrollY.setValue(t);
        }
    }

    /**
     * A WebView file-chooser callback must be answered once. Any earlier pending one is therefore
     * cancelled with null before the new one is stored.
     */
    public static void startFileChooser(DefaultWebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        final ValueCallback<Uri[]> oldCallback = view.filePathCallback;
        if (oldCallback != null) {
            oldCallback.onReceiveValue(null);
            view.filePathCallback = null;
        }
        view.filePathCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        // The context must be a ReaderActivity, or the cast throws. The result comes back through
        // that activity with request code 1.
        ReaderActivity activity = (ReaderActivity) view.getContext();
        try {
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // When no app can pick a file, the new callback stays stored until onFileChosen or the
            // next chooser request answers it.
            ToastUtil.INSTANCE.show(view.getContext().getString(R.string.vidchat_no_activity_for_pick_file));
        }
    }

    public final boolean isNewWindow(WebResourceRequest request) {
        // True only when the query holds newwindow exactly equal to "1". "?newwindow=1" gives
        // true, while "?newwindow=true" or no parameter gives false.
        if ("1".equals(request.getUrl().getQueryParameter("newwindow"))) {
            return true;
        }
        return false;
    }

    public final boolean isRedirect(WebView view, WebResourceRequest request) {
        // From API 24 the request reports redirects itself. Below that, the request counts as a
        // redirect when the view has no hit-test result or no original URL.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request.isRedirect())
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && (view.getHitTestResult() == null || CommonUtils.isEmpty(view.getOriginalUrl())))) {
            LogInternal.d(TAG, "redirect url : " + request.getUrl().toString(), null);
            return true;
        } else {
            LogInternal.d(TAG, "not redirect url : %s, banded.", request.getUrl().toString());
            return false;
        }
    }

    @Override
    public void destroy() {
        // Detaching from the parent first lets destroy run on a view that is out of the hierarchy.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        super.destroy();
    }

    /**
     * Passes the chosen URIs, or null for a cancel, to the pending callback once. Later calls do
     * nothing until a new chooser starts.
     */
    public void onFileChosen(Uri[] uris) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
    }

    public void trackWithParams(Map<String, String> value) {
        // Uses the page's current URL, and hidden is false.
        PageEvent info = new PageEvent(getUrl(), false, 4);
        info.params = value;
        trackSubject.accept(info);
    }

    public void trackSpmEvent(String spm, String extendId) {
        PageEvent info = new PageEvent(getUrl(), false, 2);
        info.spm = spm;
        // extendId is stored in pageName, so the event's extendId field stays null.
        info.pageName = extendId;
        trackSubject.accept(info);
    }


    /**
     * Immutable error report carrying a numeric code and a message.
     */
    public static class PageErrorEvent {
        public final int code;
        public final String message;

        public PageErrorEvent(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            return "PageErrorEvent(code=" + code + ", message=" + message + ")";
        }
    }

    public static class CustomViewHolder {
        public CustomViewHolder(boolean show, View view, WebChromeClient.CustomViewCallback callback) {
        }
    }

    public void setBanPageJump(boolean banPageJump) {
        this.banPageJump = banPageJump;
    }

    public void setGoBackListener(GoBackListener goBackListener) {
    }

    public interface GoBackListener {
    }

    /**
     * Only url, hidden and type are set by the constructor. The other fields stay null until a
     * caller fills them.
     */
    public static class PageEvent {
        public String url;
        public String pageName;
        public String itemId;
        public boolean hidden;
        public String spm;
        public String extendId;
        public String title;
        public int type;
        public Map<String, String> params;

        public PageEvent(String url, boolean hidden, int type) {
            this.url = url;
            this.hidden = hidden;
            this.type = type;
        }
    }
}
