/*
 * Handles async actions from the push channel. Only action_send_registration does anything: it
 * uploads the bundle's registration id and time through TokenRegister.registerToken with channel
 * gcm and reports the outcome to the callback. Any other action gets no callback.
 */
package push.channel.shell;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import push.channel.base.callback.ActionSender;

public final class ChannelActionDelegate implements ActionSender {

    public ChannelActionDelegate(Context mContext) {
        this.mContext = mContext;
        TAG="ChannelActionDelegate";
    }

    public final Context mContext;
    public final String TAG;

    @Override
    public void sendAction(String channelName, String asyncAction, Bundle bundle, ResultCallback response) {
        Log.d(TAG, "asyncAction = " + asyncAction);

        // only the registration action is handled: upload the token to the server
        if ("action_send_registration".equals(asyncAction)) {
            TokenRegister register = new TokenRegister(mContext);
            String token = bundle.getString("registrationId");
            long time = bundle.getLong("registeredTime");
            // registerToken blocks on the HTTP call, so the caller's thread waits for the whole
            // upload.
            TokenRegister.RegisterResult result= TokenRegister.registerToken(register.mContext, "gcm", token,time);
            if(result== TokenRegister.RegisterResult.OK){
                response.onSuccess("success");
            }else{
                // The failure code is the enum ordinal, e.g. FAIL gives 1.
                response.onFailure(result.ordinal(),"fail");
            }
        }
    }
}
