/*
 * Acknowledges a resent registration in the same way: success sets the reported flag and stops
 * further resends, while a failure leaves it false so the next start tries again.
 */
package push.channel.fcm;

import support.prefs.AppMonitor;

import app.packages.CommonUtils;
import push.channel.base.callback.ActionSender;

public class ReportAckCallback implements ActionSender.ResultCallback {
    public ReportAckCallback(FcmManager fcmManager) {

    }

    @Override
    public void onSuccess(String result) {
        AppMonitor.putBoolean(CommonUtils.get(), "24d2ae1b1f294fd24c9af42cbf802622", true);
    }

    @Override
    public void onFailure(int code, String result) {
    }
}
