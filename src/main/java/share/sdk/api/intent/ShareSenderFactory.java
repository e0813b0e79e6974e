/*
 * Chooses a ShareSender implementation by target package. Packages listed in the targets table get
 * their registered class, and any other or empty package gets GeneralIntentSender. The chosen
 * class is instantiated reflectively through its no-arg constructor, then initialised with the
 * caller's context, package and class before being returned.
 */
package share.sdk.api.intent;

import android.content.Context;

import share.sdk.api.intent.facebook.FacebookIntentSender;
import share.sdk.api.intent.general.GeneralIntentSender;

/**
 * Sender 工厂类
 */
public class ShareSenderFactory {

    public static ShareTarget[] targets = new ShareTarget[] {
            new ShareTarget("facebook", "com.facebook.katana", FacebookIntentSender.class),
            new ShareTarget("facebookwa", "com.facebook.wakizashi", FacebookIntentSender.class),
    };


    public ShareSender createSender(Context context, String pkg, String cls) {
        ShareSender sender = null;
        ShareTarget target = null;
        if (pkg != null && pkg.length() != 0) {
            int i = 0;
            // The scan has no early exit, so if two entries shared a package the later one would
            // win.
            while (i < targets.length) {
                ShareTarget item = targets[i];
                if (item.packageName.equals(pkg)) {
                    target = item;
                }
                i++;
            }
        }
        Class senderClass = null;
        if (target == null) {
            senderClass = GeneralIntentSender.class;
        } else {
            senderClass = target.cls;
        }
        // If reflection fails, the exception is printed and null is returned, so callers must
        // handle a null sender.
        try {
            sender = (ShareSender) senderClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sender != null) {
            sender.init(context, pkg, cls);
        }
        return sender;
    }
}
