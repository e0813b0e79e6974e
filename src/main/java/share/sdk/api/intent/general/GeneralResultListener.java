/*
 * Maps the activity result for request code 59998 to listener calls, without inspecting the
 * returned data.
 */
package share.sdk.api.intent.general;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.uc.base.share.ShareActivityResultProxy;

import share.impl.IntentShare;
import share.sdk.api.ShareListener;

/**
 * 通用 Intent 分享结果回调
 */
public class GeneralResultListener implements ShareActivityResultProxy.ResultCallback {

    public final ShareListener callback;

    public GeneralResultListener(GeneralIntentSender sender, ShareListener listener) {
        callback = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 59998 && callback != null) {
            Log.i("ShareSDK.GeneralIntent", " onActivityResult resultCode:"+resultCode);
            // Only RESULT_CANCELED counts as cancellation; every other result code, including
            // custom ones, is reported as success.
            if (resultCode == Activity.RESULT_CANCELED) {
                ((IntentShare.ResultReporter) callback).onCancel();
            } else {
                ((IntentShare.ResultReporter) callback).onSuccess();
            }
        }
    }
}
