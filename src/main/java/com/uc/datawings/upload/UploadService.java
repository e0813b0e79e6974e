/*
 * Service that does nothing extra on create and returns one fixed plain Binder from every bind, so
 * clients get only a connection.
 */
package com.uc.datawings.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class UploadService extends Service {

    public final IBinder binder = new Binder();

    public UploadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
