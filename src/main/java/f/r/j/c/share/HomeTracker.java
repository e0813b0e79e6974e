/*
 * Supplies the home feed page's analytics labels: the page name, the category "feed", and spm
 * strings. CommonUtils builds each spm from "home" and "video" with its own last part: "r3", "r4",
 * "r5", or "r" for feedback. The toast key joins only "home" and "toast" through concatStrings.
 */
package f.r.j.c.share;

import app.packages.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class HomeTracker extends PageTracker {
    public HomeTracker() {
    }

    @Override
    public String getPageName() {
        return "page_vidchat_home";
    }

    @Override
    public String getRight3Spm() {
        String genSpm = CommonUtils.buildVidchatKey("home", "video", "r3");
        // Each getter's Kotlin check throws if CommonUtils returns null, so no getter returns
        // null.
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…, UTStatDef.SpmD.RIGHT_3)");
        return genSpm;
    }

    @Override
    public String getFeedbackSpm() {
        String genSpm = CommonUtils.buildVidchatKey("home", "video", "r");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef… UTStatDef.SpmD.FEEDBACK)");
        return genSpm;
    }

    @Override
    public String getRight4Spm() {
        String genSpm = CommonUtils.buildVidchatKey("home", "video", "r4");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…, UTStatDef.SpmD.RIGHT_4)");
        return genSpm;
    }

    @Override
    public String getRight5Spm() {
        String genSpm = CommonUtils.buildVidchatKey("home", "video", "r5");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…, UTStatDef.SpmD.RIGHT_5)");
        return genSpm;
    }

    @Override
    public String getToastSpm() {
        String genSpm = CommonUtils.concatStrings("home", "toast");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…ME, UTStatDef.SpmC.TOAST)");
        return genSpm;
    }

    @Override
    public String getCategory() {
        // VideoDetailTracker uses the same category, so ev_ct values from the two pages are
        // identical.
        return "feed";
    }
}
