/*
 * Shows the feedback web page in a WebView under a toolbar whose navigation button closes the
 * screen. The page address is a configurable base URL followed by fixed query parameters and
 * device values held in fields. The brand, the TA value and the device id are passed through
 * SecureCipher's Base64 encryption when the activity object is built, while the utdid is only
 * URL-encoded. Page tracking is switched from automatic to manual: onStart sets the page name and
 * properties, onResume and onPause mark the page as appearing and disappearing, and onDestroy
 * tears the WebView down.
 */
package com.uc.vidchat.business.feedback;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.uc.vidchat.R;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTTeamWork;

import dagger.android.support.DaggerAppCompatActivity;

import app.packages.CommonUtils;
import app.config2.DynamicConfig;
import app.security2.SecureCipher;
import app.prefs2.AppPreferences;
import app.attr.AccountHelper;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends DaggerAppCompatActivity {

    public WebView webView;
    /**
     * These four values are computed once, when the activity instance is constructed, so they are
     * ready before onCreate builds the URL.
     */
    public String deviceBrand = SecureCipher.Codec.encryptToBase64(Build.BRAND);
    public String appTag = SecureCipher.Codec.encryptToBase64(AccountHelper.getTaValue(CommonUtils.get()));
    public String deviceId = SecureCipher.Codec.encryptToBase64(app.security.DeviceIds.getDeviceId(CommonUtils.get()));
    /**
     * This is the only device value that goes through Uri.encode when appended; the three
     * encrypted ones are appended exactly as returned.
     */
    public String serialNumber = app.util.CommonUtils.getUtdid(CommonUtils.get());

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        // Automatic page tracking is turned off so that the lifecycle methods below report this
        // page themselves.
        UTAnalytics.s_instance.turnOffAutoPageTrack();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // The toolbar was just installed as the action bar, which is what getSupportActionBar()
        // returns here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // webView is assigned and the page is loaded each time the activity is created, including
        // after recreation from saved state.
        if (webView == null) {
            webView = findViewById(R.id.common_web_view);

            // JavaScript is switched on for the loaded page; the lint suppression on onCreate
            // covers this call.
            webView.getSettings().setJavaScriptEnabled(true);

            // The feedback host is a setting, so a run can point it at another server.
            StringBuilder builder = new StringBuilder(DynamicConfig.get("feedback_url", "https://help-center.example/wap/feedback/feedback/index?"));

            builder.append("instance=vidchat");
            builder.append("&la=id");
            builder.append("&pf=145");
            builder.append("&sn=");
            builder.append(Uri.encode(serialNumber));
            builder.append("&page=1");
            builder.append("&size=4");
            builder.append("&uc_param_str=");
            // The parameter string comes from dynamic config, with a built-in default, and is
            // appended without encoding.
            builder.append(DynamicConfig.get("common_param_str", "vesvutlaosbibmbtpcfrminwpfprsschmt"));
            builder.append("&ve=.0.0.1002");
            builder.append("&bi=999");
            builder.append("&ch=");
            // This is empty when nothing is stored under this preferences key.
            builder.append(AppPreferences.getStringOrDefault("1b837a3e7ddd1b102d4173931866537f", ""));
            builder.append("&fr=android");
            builder.append("&mi=M-G965F");
            builder.append("&nt=5");
            builder.append("&sv=dev");
            builder.append("&pr=vidchat");
            builder.append("&app=vidchat");
            builder.append("&set_lang=indonesian");
            builder.append("&bd=").append(deviceBrand)
                    .append("&ta=").append(appTag)
                    .append("&da=").append(deviceId)
                    .append("#/");

            webView.loadUrl(builder.toString());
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
        // This uses the same name that onStart sets, so the appear and disappear pair is recorded
        // under page_vidchat_feedback.
        UTAnalytics.s_instance.getDefaultTracker().pageAppear(this, "page_vidchat_feedback");
    }

    @Override
    public void onStart() {
        super.onStart();
        UTAnalytics.s_instance.getDefaultTracker().updatePageName(this, "page_vidchat_feedback");
        Map<String, String> map = new HashMap<>();

        // spm-cnt and spm both get the same key, built from "feedback".
        map.put("spm-cnt", CommonUtils.buildDefaultKey("feedback"));
        map.put("spm", CommonUtils.buildDefaultKey("feedback"));
        map.put("ev_ct", "feedback");
        UTAnalytics.s_instance.getDefaultTracker().updatePageProperties(this, map);

        UTTeamWork.getInstance().startExpoTrack(this);
    }

    @Override
    public void onDestroy() {
        // The null check guards against a webView that was never set or was already released.
        if (webView != null) {
            // Child views are cleared and the WebView is taken out of its parent before destroy()
            // is called, so destroy() only runs on a view that is out of the hierarchy.
            webView.removeAllViews();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }

        // The superclass teardown runs last, after the WebView is released.
        super.onDestroy();
    }
}
