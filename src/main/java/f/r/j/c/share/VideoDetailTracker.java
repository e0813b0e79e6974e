/*
 * Supplies the video detail page's analytics labels: its page name, the category "feed", and spm
 * strings. CommonUtils builds these from "video_detail" and "video" with "r3", "r4" or "r5", plus
 * a "video_detail" toast key. The feedback key is built from "chat", "video" and "r", the same
 * arguments ChatTracker passes.
 */
package f.r.j.c.share;

import app.packages.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class VideoDetailTracker extends PageTracker {
    public VideoDetailTracker() {
    }

    @Override
    public String getPageName() {
        return "page_vidchat_video_detail";
    }

    @Override
    public String getRight3Spm() {
        String genSpm = CommonUtils.buildVidchatKey("video_detail", "video", "r3");
        // As in the other trackers, the Kotlin check throws when CommonUtils returns null, so no
        // getter returns null.
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…, UTStatDef.SpmD.RIGHT_3)");
        return genSpm;
    }

    @Override
    public String getFeedbackSpm() {
        String genSpm = CommonUtils.buildVidchatKey("chat", "video", "r");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef… UTStatDef.SpmD.FEEDBACK)");
        return genSpm;
    }

    @Override
    public String getRight4Spm() {
        String genSpm = CommonUtils.buildVidchatKey("video_detail", "video", "r4");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…, UTStatDef.SpmD.RIGHT_4)");
        return genSpm;
    }

    @Override
    public String getRight5Spm() {
        String genSpm = CommonUtils.buildVidchatKey("video_detail", "video", "r5");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…, UTStatDef.SpmD.RIGHT_5)");
        return genSpm;
    }

    @Override
    public String getToastSpm() {
        String genSpm = CommonUtils.concatStrings("video_detail", "toast");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…IL, UTStatDef.SpmC.TOAST)");
        return genSpm;
    }

    @Override
    public String getCategory() {
        return "feed";
    }
}
