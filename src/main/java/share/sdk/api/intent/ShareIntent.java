/*
 * Holds a sender factory, and logs parameter-validation failures and forwards them to the caller's
 * callback.
 */
package share.sdk.api.intent;

import android.util.Log;

import share.impl.IntentShare;
import share.sdk.api.ShareListener;

/**
 * Intent 方式分享
 */
public class ShareIntent {

    public final ShareSenderFactory senderFactory = new ShareSenderFactory();


    public final void reportError(ShareListener shareListener, int errCode, String message) {
        Log.w("ShareSDK.ShareIntent", "分享失败，参数不合法 errCode:" + errCode + " errMsg:" + message);
        if (shareListener != null) {
            // The listener must be an IntentShare.ResultReporter or this cast throws; a null inner
            // callback means the failure is only logged.
            IntentShare.ResultReporter reporter = (IntentShare.ResultReporter) shareListener;
            if (reporter.callback != null) {
                reporter.callback.onShareFail(errCode, reporter.packageName, reporter.className, message);
            }
        }
    }
}
