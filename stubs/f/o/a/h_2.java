package f.o.a;

import android.content.Context;

import com.taobao.accs.IACCSManager;

import org.android.agoo.common.Config;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * Receives the result of binding the app: stores the device token and tells the registration
 * callback.
 */
public class h_2 {
    private final Context context;
    private final g_2 callback;

    public h_2(Context context, IACCSManager accs, g_2 callback, String appKey, String ttid) {
        this.context = context;
        this.callback = callback;
    }

    public void onBindApp(int errorCode, String deviceToken) {
        if (errorCode == 200 && deviceToken != null) {
            Config.setDeviceToken(context, deviceToken);
            f.o.a.a.b_2.JJc.bound = context.getPackageName();
            if (callback != null) {
                callback.onSuccess(deviceToken);
            }
        } else if (callback != null) {
            callback.ya(String.valueOf(errorCode), "bind app failed");
        }
    }
}
