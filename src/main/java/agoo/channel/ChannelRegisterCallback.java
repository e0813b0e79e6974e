package agoo.channel;

import android.util.Log;

import f.o.a.g_2;

/**
 * Registration callback for the channel path. Success logs the device token and failure through ya
 * logs the error code; neither sets an alias.
 */
public class ChannelRegisterCallback extends g_2 {
    public ChannelRegisterCallback(AgooChannel agooChannel) {
    }

    @Override
    public void onSuccess(String deviceToken) {
        Log.i("channel_agoo", "registerAccsForChannel, on Reg Success:" + deviceToken);
    }

    @Override
    public void ya(String errorCode, String msg) {
        Log.i("channel_agoo", "registerAccsForChannel, on Reg Fail:" + errorCode);
    }
}
