/*
 * ServiceConnection that passes the binder of a newly connected service to DataWings.unwrapBinder
 * and takes no action when the service disconnects.
 */
package app.wings;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.uc.datawings.DataWings;

public final class WingsServiceConnection implements ServiceConnection {
    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        DataWings.unwrapBinder(iBinder);
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
