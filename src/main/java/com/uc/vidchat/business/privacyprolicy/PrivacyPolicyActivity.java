/*
 * Shows either the privacy policy or the terms of service in a WebView, choosing by the static
 * policyType that must be set before the activity starts. The URL comes from DynamicConfig, with a
 * built-in fallback for each type. The lifecycle callbacks report the page to UTAnalytics by hand:
 * properties in onStart, appearance in onResume and disappearance in onPause. onDestroy detaches
 * and destroys the WebView.
 */
package com.uc.vidchat.business.privacyprolicy;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.uc.vidchat.R;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTTeamWork;

import dagger.android.support.DaggerAppCompatActivity;

import app.config2.DynamicConfig;
import app.packages.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class PrivacyPolicyActivity extends DaggerAppCompatActivity {

    /**
     * Static, so every instance reads the value last written. 1 selects the privacy policy and 2
     * the terms; any other value leaves the URL empty.
     */
    public static int policyType = 1;

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Automatic page tracking is off, so the explicit pageAppear and pageDisAppear calls below
        // are the only page records for this screen.
        UTAnalytics.s_instance.turnOffAutoPageTrack();
        setContentView(R.layout.activity_vidchat_privacy_policy);

        Toolbar toolbar = findViewById(R.id.id_privacy_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Loads the page only when no WebView is held yet, so a given instance sets it up just
        // once.
        if (webView == null) {
            webView = findViewById(R.id.id_privacy_policy_wv);
            webView.getSettings().setJavaScriptEnabled(true);
            String pageURL = "";
            switch (policyType) {
                case 1:
                    pageURL = DynamicConfig.get("privacy_policy_url", "http://www.app-site.example/privacy");
                    break;
                case 2:
                    pageURL = DynamicConfig.get("terms_of_service_url", "http://www.app-site.example/term");
                    break;
                default:
                    break;
            }
            // With an unrecognised policyType this receives the empty string from above.
            webView.loadUrl(pageURL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UTAnalytics.s_instance.getDefaultTracker().pageDisAppear(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UTAnalytics.s_instance.getDefaultTracker().pageAppear(this, "page_vidchat_policy");
    }

    @Override
    public void onStart() {
        super.onStart();
        UTAnalytics.s_instance.getDefaultTracker().updatePageName(this, "page_vidchat_policy");
        Map<String, String> m = new HashMap<>();
        // The spm and spm-cnt entries carry the same key built from "policy".
        m.put("spm-cnt", CommonUtils.buildDefaultKey("policy"));
        m.put("spm", CommonUtils.buildDefaultKey("policy"));
        m.put("ev_ct", "policy");
        UTAnalytics.s_instance.getDefaultTracker().updatePageProperties(this, m);
        UTTeamWork.getInstance().startExpoTrack(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Detaches the view from its parent before destroying it, and clears the field so a
        // repeated call skips this block.
        if (webView != null) {
            webView.removeAllViews();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
