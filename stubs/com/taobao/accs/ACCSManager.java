package com.taobao.accs;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * One in-process connection per app key and tag. Binding gives the device a token (kept for the
 * process); a request is answered by the listener registered for its service, since no server
 * takes it. Sent requests are kept in sentRequests for a run to read.
 */
public class ACCSManager {
    private static final Map<String, IACCSManager> INSTANCES = new HashMap<>();
    public static final List<AccsRequest> sentRequests = new ArrayList<>();

    public static synchronized IACCSManager getAccsInstance(Context context, String appKey, String tag) {
        String key = appKey + "|" + tag;
        IACCSManager manager = INSTANCES.get(key);
        if (manager == null) {
            manager = new Connection();
            INSTANCES.put(key, manager);
        }
        return manager;
    }

    public static class AccsRequest {
        public final String userId;
        public final String serviceId;
        public final byte[] data;
        public String dataId;

        public AccsRequest(String userId, String serviceId, byte[] data, String dataId) {
            this.userId = userId;
            this.serviceId = serviceId;
            this.data = data;
            this.dataId = dataId;
        }
    }

    static class Connection implements IACCSManager {
        private final Map<String, f.o.a.a.b_2> listeners = new HashMap<>();

        @Override
        public void bindApp(Context context, String appKey, String appSecret, String ttid, f.o.a.h_2 receiver) {
            if (TextUtils.isEmpty(appKey)) {
                receiver.onBindApp(300, null);
                return;
            }
            String deviceToken = org.android.agoo.common.Config._b(context);
            if (TextUtils.isEmpty(deviceToken)) {
                deviceToken = UUID.randomUUID().toString().replace("-", "");
            }
            receiver.onBindApp(200, deviceToken);
        }

        @Override
        public synchronized void registerDataListener(Context context, String serviceId, f.o.a.a.b_2 listener) {
            listeners.put(serviceId, listener);
        }

        @Override
        public String sendRequest(Context context, AccsRequest request) {
            f.o.a.a.b_2 listener;
            synchronized (this) {
                listener = listeners.get(request.serviceId);
            }
            if (listener == null) {
                return null;
            }
            if (request.dataId == null) {
                request.dataId = UUID.randomUUID().toString();
            }
            synchronized (ACCSManager.class) {
                sentRequests.add(request);
            }
            final String dataId = request.dataId;
            final byte[] data = request.data;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(request.serviceId, dataId, 200, data);
                }
            });
            return dataId;
        }
    }
}
