/*
 * Acknowledges a fresh token registration. On success it sets the reported flag that FcmManager
 * checks, so later starts do not resend. A failure leaves the flag false, so the next start
 * retries.
 */
package push.channel.fcm;

import support.prefs.AppMonitor;

import app.packages.CommonUtils;
import push.channel.base.callback.ActionSender;

public class RegisterAckCallback implements ActionSender.ResultCallback {

    public RegisterAckCallback(FcmManager fcmManager) {

    }

    @Override
    public void onSuccess(String result) {
        AppMonitor.putBoolean(CommonUtils.get(), "24d2ae1b1f294fd24c9af42cbf802622", true);
    }

    @Override
    public void onFailure(int code, String result) {

    }
}
