/*
 * Supplies the analytics labels for the chat page to code that holds a PageTracker: a fixed page
 * name, the category "chat", and spm strings that CommonUtils builds with "chat" as the first
 * part. The right-3, right-4 and right-5 getters all build the same value from "chat" and "video".
 * Feedback uses the three-part buildVidchatKey with "r", and the toast key joins "chat" and
 * "toast".
 */
package f.r.j.c.share;

import app.packages.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class ChatTracker extends PageTracker {
    public ChatTracker() {
    }

    @Override
    public String getPageName() {
        return "page_vidchat_chat";
    }

    @Override
    public String getRight3Spm() {
        String genSpm = CommonUtils.concatStrings("chat", "video");
        // checkExpressionValueIsNotNull throws if CommonUtils returns null, so no getter here ever
        // hands null to a caller.
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…AT, UTStatDef.SpmC.VIDEO)");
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
        String genSpm = CommonUtils.concatStrings("chat", "video");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…AT, UTStatDef.SpmC.VIDEO)");
        return genSpm;
    }

    @Override
    public String getRight5Spm() {
        String genSpm = CommonUtils.concatStrings("chat", "video");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…AT, UTStatDef.SpmC.VIDEO)");
        return genSpm;
    }

    @Override
    public String getToastSpm() {
        String genSpm = CommonUtils.concatStrings("chat", "toast");
        Intrinsics.checkExpressionValueIsNotNull(genSpm, "SpmUtil.genSpm(UTStatDef…AT, UTStatDef.SpmC.TOAST)");
        return genSpm;
    }

    @Override
    public String getCategory() {
        return "chat";
    }
}
