/*
 * Firebase Cloud Messaging channel that plugs into the channel message bus. Its constructor hands
 * the action sender to the shared FcmManager. Pre-init starts Firebase and logs the instance ID
 * token, and start resends a registration that has not been reported yet. Two extra message ids
 * deliver incoming remote messages and refreshed tokens to FcmManager.
 */
package push.channel.fcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import app.ipc.message.Message2;
import app.ipc.message.ProcessManagerBase;
import push.channel.base.BaseChannelService;
import push.channel.base.callback.ActionSender;
import push.channel.base.callback.TypeTag;

import app.packages.CommonUtils;

public class FcmChannelService extends BaseChannelService {

    public FcmChannelService(ProcessManagerBase manager, TypeTag objTag, ActionSender sender, TokenLogger tokenLogger) {
        super(manager);

        // FcmManager uses this sender for every token send and resend, so this service must be
        // built before those messages arrive.
        FcmManager.mInstance.channelSender = sender;
    }

    @Override
    public void onStart(Context context, Bundle bundle) {
        FcmManager.mInstance.resendRegistration(context, bundle);
    }

    @Override
    public void onRelease(Context context, Bundle bundle) {

    }

    @Override
    public void onPreInit(Context context, Bundle bundle) {
        Log.d("channel_fcm", "FcmChannelService preInit");
        // Firebase is initialized with the receiver's own context rather than the context passed
        // to this method.
        com.google.firebase.FirebaseApp.initializeApp(getContext());
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenLogger(this));
    }

    @Override
    public void onMessage(Message2 message) {
        if (message.getType() == 65536) {
            switch (message.getId()) {
                case 6527: {
                    RemoteMessage remoteMessage = message.getContent().getParcelable("message");

                    if (remoteMessage != null) {
                        FcmManager.mInstance.onMessageReceived(remoteMessage);
                    }

                    break;
                }

                case 6528: {
                    String token = message.getContent().getString("token");

                    if (CommonUtils.isNotEmpty(token)) {
                        FcmManager.mInstance.onTokenRefreshed(token);
                    }

                    break;
                }
            }
        }

        // Runs after the FCM-specific ids so that the lifecycle ids 6525, 6521 and 6526 still
        // reach the hooks in the base class.
        super.onMessage(message);
    }
}
