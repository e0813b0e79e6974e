/*
 * Reports profile page events to UTAnalytics' default tracker, branching on an int page type.
 * Types 2 and 3 get a page name and spm properties on appear, type 1 sends a done click and can
 * skip page tracking, and disappearance is reported for every type. trackPageCreate and
 * trackPageDestroy do nothing. Every call fetches the UTAnalytics singleton again rather than
 * keeping it.
 */
package app.profile.avatar;

import android.app.Activity;

import app.packages.CommonUtils;
import app.core.chat.common.gallery.listener.PageTrackListener;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ProfilePageTracker implements PageTrackListener {
    /**
     * Only page type 1 sends anything: a control hit for the edit page's "done" control, tagged
     * with spm and ev_ct properties.
     */
    public void trackDoneClick(int pageType, Activity activity) {
        if (pageType == 1) {
            UTHitBuilders.UTHitBuilder hitBuilder = new UTHitBuilders.UTControlHitBuilder("page_vidchat_profile_edit", "done");
            hitBuilder.setProperty("spm", CommonUtils.concatStrings("profile_edit", "ru"));
            hitBuilder.setProperty("ev_ct", "me");
            UTAnalytics instance = UTAnalytics.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "UTAnalytics.getInstance()");
            instance.getDefaultTracker().send(hitBuilder.build());
        }
    }

    public void trackPageCreate(int pageType, Activity activity) {
    }

    public void trackPageDestroy(int pageType, Activity activity) {
    }

    /**
     * For page type 1 the activity is marked to be skipped by the default tracker; other types are
     * ignored.
     */
    public void trackPageSkip(int pageType, Activity activity) {
        if (pageType == 1) {
            UTAnalytics instance = UTAnalytics.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "UTAnalytics.getInstance()");
            instance.getDefaultTracker().skipPage(activity);
        }
    }

    /**
     * Unlike the other methods, this ignores pageType and reports disappearance for any page.
     */
    public void trackPageDisappear(int pageType, Activity activity) {
        UTAnalytics instance = UTAnalytics.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "UTAnalytics.getInstance()");
        instance.getDefaultTracker().pageDisAppear(activity);
    }

    public void trackPageAppear(int pageType, Activity activity) {
        HashMap properties = new HashMap();
        // only the upload (2) and edit (3) pages carry spm properties
        if (pageType == 2 || pageType == 3) {
            String spmB;
            String spmCnt;
            String message;
            // Type 2 names the page as the upload page and type 3 as the edit page; both then fill
            // the same three properties from their own spm B value.
            if (pageType == 2) {
                UTAnalytics instance = UTAnalytics.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance, "UTAnalytics.getInstance()");
                instance.getDefaultTracker().updatePageName(activity, "page_vidchat_profile_upload");
                spmB = "profile_upload";
                spmCnt = CommonUtils.buildDefaultKey("profile_upload");
                message = "SpmUtil.genSpm(UTStatDef.Spm.SPM_B_PROFILE_UPLOAD)";
            } else {
                UTAnalytics instance = UTAnalytics.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance, "UTAnalytics.getInstance()");
                instance.getDefaultTracker().updatePageName(activity, "page_vidchat_profile_edit");
                spmB = "profile_edit";
                spmCnt = CommonUtils.buildDefaultKey("profile_edit");
                message = "SpmUtil.genSpm(UTStatDef.Spm.SPM_B_PROFILE_EDIT)";
            }
            // The message strings are only the texts used by the null checks, not values sent to
            // analytics.
            Intrinsics.checkExpressionValueIsNotNull(spmCnt, message);
            properties.put("spm-cnt", spmCnt);
            String spm = CommonUtils.buildDefaultKey(spmB);
            Intrinsics.checkExpressionValueIsNotNull(spm, message);
            properties.put("spm", spm);
            properties.put("ev_ct", "me");
        }
        // The appear event is sent before the properties are attached; for any type other than 2
        // or 3 the properties map is empty.
        UTAnalytics appearInstance = UTAnalytics.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(appearInstance, "UTAnalytics.getInstance()");
        appearInstance.getDefaultTracker().pageAppearDonotSkip(activity);
        UTAnalytics propertiesInstance = UTAnalytics.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(propertiesInstance, "UTAnalytics.getInstance()");
        propertiesInstance.getDefaultTracker().updatePageProperties(activity, properties);
    }
}
