package com.taobao.accs;

import android.content.Context;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * The connection of one app key: binding the app, data listeners and requests.
 */
public interface IACCSManager {
    void bindApp(Context context, String appKey, String appSecret, String ttid, f.o.a.h_2 receiver);

    void registerDataListener(Context context, String serviceId, f.o.a.a.b_2 listener);

    String sendRequest(Context context, ACCSManager.AccsRequest request);
}
