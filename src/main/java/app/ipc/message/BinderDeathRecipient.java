/*
 * Watches a remote process's binder for death: when it dies, the watch is removed and, if the
 * client has a host, that host's onProcessDied receives the service name given at creation.
 */
package app.ipc.message;

import android.os.IBinder;

/**
 * 意外死亡后会产生死亡哨兵，通过该类代码能够监听到远程进程的死亡
 */
public class BinderDeathRecipient implements IBinder.DeathRecipient {

    public final IBinder binder;
    public final String serviceName;
    public final ProcessClient client;

    public BinderDeathRecipient(ProcessClient client, IBinder binder, String serviceName) {
        this.client = client;
        this.binder = binder;
        this.serviceName = serviceName;
    }

    @Override
    public void binderDied() {
        //死亡后取消监听，防止资源泄露
        binder.unlinkToDeath(this, 0);

        if (client.host != null) {
            client.host.onProcessDied(serviceName);
        }
    }
}
