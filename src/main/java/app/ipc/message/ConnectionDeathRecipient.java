/*
 * Watches the binder behind one outgoing IPC connection. When the binder dies, the watch is
 * dropped and the client's host gets onProcessDied with the service name. The connection is then
 * unbound with the client's context, so a later send to that service finds a dead binder and binds
 * a new connection.
 */
package app.ipc.message;

import android.os.IBinder;

/**
 * 远程IPC通信链路意外死亡监听
 */
public class ConnectionDeathRecipient implements IBinder.DeathRecipient {

    public final IBinder binder;
    public final ProcessClient.IpcConnection connection;
    public final String serviceName;
    private final ProcessClient client;

    public ConnectionDeathRecipient(ProcessClient client, ProcessClient.IpcConnection connection, IBinder binder, String serviceName) {
        this.client = client;
        this.connection = connection;
        this.binder = binder;
        this.serviceName = serviceName;
    }

    @Override
    public void binderDied() {
        binder.unlinkToDeath(this, 0);
        client.host.onProcessDied(serviceName);

        //解绑旧连接，防止资源泄露
        connection.unbind(this.client.mContext);
    }
}
