/*
 * Singleton holding the FCM channel's token and message logic. A new token is saved in the push
 * settings store and a reported flag is cleared. The token and its registration time are then sent
 * as a "gcm" registration action, and the ack callback sets the flag once the send succeeds. On
 * each start, resendRegistration repeats the send while the flag is still false. Incoming remote
 * messages are wrapped as ChannelMessages and passed to the dispatcher's message listener.
 */
package push.channel.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import support.prefs.AppMonitor;

import cn.uc.com.pushchannel.core.ChannelMessage;

import com.google.firebase.messaging.RemoteMessage;

import push.channel.dispatch.ChannelDispatcher;

import app.packages.CommonUtils;
import push.channel.base.callback.ActionSender;
import push.channel.base.storage.PushSettingsModel;

public class FcmManager {

    public static FcmManager mInstance = new FcmManager();
    /**
     * Set by FcmChannelService's constructor; both send paths call it without a null check, so it
     * must be set first.
     */
    public ActionSender channelSender;

    public void onTokenRefreshed(String token) {
        Log.d("channel_fcm", "Refreshed token: " + token);

        String storedToken = ((PushSettingsModel)AppMonitor.getSettingsStore(CommonUtils.get(), "push_channel_setting_model")).preferences.getString("94c8aa2452bccd82ee129b46f7c4be79", "");

        // A token equal to the stored one is skipped, so repeated refresh callbacks for the same
        // token send nothing; the caller already filters out empty tokens.
        if (CommonUtils.isNotEmpty(token) && token.equals(storedToken)) {
            // No token change, ignore it
            return;
        }

        long registeredTime = System.currentTimeMillis();

        // Store the token and registered time
        AppMonitor.putLong(CommonUtils.get(), "registeredTime", System.currentTimeMillis());
        // Marks the new token as not yet reported until a successful send sets this flag back to
        // true.
        AppMonitor.putBoolean(CommonUtils.get(), "24d2ae1b1f294fd24c9af42cbf802622", false);

        SharedPreferences settings = ((PushSettingsModel) AppMonitor.getSettingsStore(CommonUtils.get(), "push_channel_setting_model")).preferences;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("94c8aa2452bccd82ee129b46f7c4be79", token);
        editor.apply();

        // Report the token through the channel sender
        Bundle param = new Bundle();
        param.putString("registrationId", token);
        param.putLong("registeredTime", registeredTime);

        channelSender.sendAction("gcm", "action_send_registration", param, new RegisterAckCallback(this));
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.d("channel_fcm", "From: " + message.getFrom());

        if (message.getData().size() > 0) {
            Log.d("channel_fcm", "Message data payload: " + message.getData());
        }

        String body = message.getData().get("body");

        // The data "body" field wins. The notification body is used only when that field is
        // missing or empty and a notification exists, so body can still be null.
        if (CommonUtils.isEmpty(body) && null != message.getNotification()) {
            body = message.getNotification().getBody();
            Log.d("channel_fcm", "Message Notification Body: " + body);
        }

        ChannelMessage.Builder builder = ChannelMessage.createBuilder("gcm");
        ChannelMessage.setMsgBody(builder.message, body);
        ChannelMessage msg = builder.create();

        // Assumes the dispatcher's message listener has already been set.
        ChannelDispatcher.sInstance.messageListener.onMessage(msg);
    }

    public void resendRegistration(Context context, Bundle param) {
        boolean reported = ((PushSettingsModel) AppMonitor.getSettingsStore(context, "push_channel_setting_model")).preferences.getBoolean("24d2ae1b1f294fd24c9af42cbf802622", false);

        // Resends only while the flag is false; if no token was ever stored, the registration id
        // sent is the empty default.
        if (!reported) {
            String storedToken = ((PushSettingsModel) AppMonitor.getSettingsStore(context, "push_channel_setting_model")).preferences.getString("94c8aa2452bccd82ee129b46f7c4be79", "");

            long registeredTime = AppMonitor.getLong(CommonUtils.get(), "registeredTime");

            // Report the token through the channel sender
            Bundle newParam = new Bundle();
            newParam.putString("registrationId", storedToken);
            newParam.putLong("registeredTime", registeredTime);

            channelSender.sendAction("gcm", "action_send_registration", newParam, new ReportAckCallback(this));
        }
    }
}
