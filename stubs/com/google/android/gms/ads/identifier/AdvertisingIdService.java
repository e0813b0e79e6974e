// Stand-in for the Google Play services advertising-id service (not served). It answers the
// service's binder protocol: call 1 returns this install's advertising id (a random UUID kept in
// the app's preferences), call 2 returns "limit ad tracking" (false). A run or test binds the
// intent "com.google.android.gms.ads.identifier.service.START" to it.
package com.google.android.gms.ads.identifier;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.UUID;

public class AdvertisingIdService extends Service {
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    @Override
    public IBinder onBind(Intent intent) {
        return binder(this);
    }

    public static IBinder binder(final Context context) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (code != 1 && code != 2) {
                    return false;
                }
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString(advertisingId(context));
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        };
    }

    public static synchronized String advertisingId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gms_ads_identifier", Context.MODE_PRIVATE);
        String id = prefs.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid", id).apply();
        }
        return id;
    }
}
