/*
 * Receives Firebase Cloud Messaging callbacks and forwards each one to the resident process
 * instead of handling it here. An incoming RemoteMessage goes into a business Message2 as a
 * Parcelable under "message", and a new token goes in as a string under "token". Each uses its own
 * message code and the descriptor from ResidentProcess.getDescriptor, and ProcessClient sends it.
 */
package cn.uc.com.pushchannel.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.channel.monitor.ResidentProcess;

import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;

public class FcmMessageService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.v("channel_fcm", "onMessage");
        Message2 message = Message2.obtainBusinessMessage((short) 6527, null, ResidentProcess.getDescriptor());
        // RemoteMessage is Parcelable, so the whole message can travel in the bundle to the other
        // process.
        message.getContent().putParcelable("message", remoteMessage);
        ProcessClient.getInstance().sendMessage(message);
    }

    @Override
    public void onNewToken(String token) {
        Log.v("channel_fcm", "onNewToken");
        Message2 message = Message2.obtainBusinessMessage((short) 6528, null, ResidentProcess.getDescriptor());
        message.getContent().putString("token", token);
        ProcessClient.getInstance().sendMessage(message);
    }
}
