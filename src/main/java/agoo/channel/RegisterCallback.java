/*
 * Registration callback for the main path that carries the unique id and context from
 * registerMain. On success it logs the device token and sets uniqueId as the alias, passing a
 * MainBindCallback so the bind marker gets written. Failure through ya only logs the error code.
 */
package agoo.channel;

import android.content.Context;
import android.util.Log;

import app.util.CommonUtils;
import util.text.StringFormatter;

import f.o.a.g_2;

public final class RegisterCallback extends g_2 {
    public final String uniqueId;

    public final Context context;

    public RegisterCallback(String uniqueId, Context context) {
        super();

        this.uniqueId = uniqueId;
        this.context = context;
    }

    @Override
    public void onSuccess(String deviceToken) {
        Log.i("channel_agoo", StringFormatter.builderOfParts("registerAccsForMain, on Reg Suc:", deviceToken, ",uniqueId:").append(uniqueId).toString());
        CommonUtils.setAlias(context, uniqueId, new MainBindCallback(this));
    }

    @Override
    public void ya(String errorCode, String msg) {
        Log.i("channel_agoo", "registerAccsForMain, on Reg Fail:" + errorCode);
    }
}
