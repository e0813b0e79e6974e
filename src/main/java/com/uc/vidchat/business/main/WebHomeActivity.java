/*
 * Shows the web home page full screen by reusing the reader screen with its toolbar hidden. It
 * loads a configured host, defaulting to homeHost, joined with homePath. The constructor appends a
 * debug parameter to that path when a flag is set. Back exits only on a second press within two
 * seconds, and analytics page tracking is skipped at creation and then driven by resume and pause.
 */
package com.uc.vidchat.business.main;

import android.os.Bundle;
import android.view.View;

import app.config2.DynamicConfig;
import app.packages.CommonUtils;
import app.base.toast.ToastUtil;

import com.uc.vidchat.R;
import com.uc.vidchat.business.reader.ReaderActivity;
import com.ut.mini.UTAnalytics;

import java.util.HashMap;

public final class WebHomeActivity extends ReaderActivity {
    public final String homeHost = "https://home.example";
    public String homePath = "/v2/humor/channel?ch_lang=indonesian&uc_param_str=dnvebifrmintcpwidsudsvpfmtch";

    public long lastBackPressTime;

    @Override
    public void onBackPressed() {
        // Back never navigates within the web page here; each press either exits or shows the
        // toast and records the time.
        if (System.currentTimeMillis() - this.lastBackPressTime < 2000) {
            super.onBackPressed();
            return;
        }
        ToastUtil.INSTANCE.show(getApplication().getString(R.string.double_click_to_exit));
        this.lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBinding().toolbar.setVisibility(View.GONE);
        UTAnalytics.s_instance.getDefaultTracker().skipPage(this);
        // homePath already holds a query string, so the result is the host followed by that path,
        // plus &debug=true when the constructor flag was set.
        loadUrl(DynamicConfig.Companion.get("home_web_host", this.homeHost) + this.homePath);
    }

    @Override
    public void onPause() {
        super.onPause();
        UTAnalytics.s_instance.getDefaultTracker().pageDisAppear(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page name and properties are set again on each resume, after onCreate has called
        // skipPage.
        UTAnalytics.s_instance.getDefaultTracker().pageAppearDonotSkip(this);
        UTAnalytics.s_instance.getDefaultTracker().updatePageName(this, "page_web_home");
        HashMap properties = new HashMap();
        properties.put("spm-cnt", CommonUtils.buildDefaultKey("web_home"));
        properties.put("spm", CommonUtils.buildDefaultKey("web_home"));
        properties.put("ev_ct", "web_home");
        UTAnalytics.s_instance.getDefaultTracker().updatePageProperties(this, properties);
    }

    public WebHomeActivity() {
        // Runs in the constructor, before onCreate reads homePath; the leading & adds to the
        // existing query.
        if (CommonUtils.getBooleanFlag()) {
            StringBuilder sb = new StringBuilder(homePath);
            sb.append("&debug=true");
            this.homePath = sb.toString();
        }
    }
}
