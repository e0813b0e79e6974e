/*
 * Receives the activity result for the Facebook share launched with request code 59999 and turns
 * it into listener calls, preferring the sender's parsing of the reply data.
 */
package share.sdk.api.intent.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.uc.base.share.ShareActivityResultProxy;

import share.impl.IntentShare;
import share.sdk.api.ShareListener;

/**
 * Facebook 分享结果回调
 */
public class FacebookResultListener implements ShareActivityResultProxy.ResultCallback {

    public final FacebookIntentSender sender;
    public final ShareListener callback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 59999 && callback != null) {
            Log.i("ShareSDK.FacebookIntent", " onActivityResult resultCode:"+resultCode);
            // When the reply can't be parsed, the result code alone decides: RESULT_CANCELED is
            // cancellation and any other code is success.
            if (sender.handleResponse(data, callback)) {
                return;
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                ((IntentShare.ResultReporter) callback).onCancel();
            } else {
                ((IntentShare.ResultReporter) callback).onSuccess();
            }
        }
    }

    public FacebookResultListener(FacebookIntentSender sender, ShareListener callback) {
        this.sender = sender;
        this.callback = callback;
    }
}
