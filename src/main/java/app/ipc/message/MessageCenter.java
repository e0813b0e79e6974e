package app.ipc.message;

import java.util.concurrent.CopyOnWriteArrayList;

public class MessageCenter {
    public static MessageCenter sInstance = null;

    public CopyOnWriteArrayList<ProcessBusinessReceiver> services;

    public static synchronized MessageCenter getInstance() {
        if(sInstance == null) {
            sInstance = new MessageCenter();
        }
        return sInstance;
    }

    public void init(ProcessManagerBase client) {
        services = new CopyOnWriteArrayList<ProcessBusinessReceiver>();
    }
}
