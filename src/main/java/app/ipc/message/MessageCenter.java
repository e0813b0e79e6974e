package app.ipc.message;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hosts living in this process, each with its own receivers. Several hosts share one process
 * when the app runs in a single process (tests do): a message for one of them is delivered here
 * instead of through its IPC service.
 */
public class MessageCenter {
    public static MessageCenter sInstance = null;

    /**
     * The receivers of the host that connected last.
     */
    public CopyOnWriteArrayList<ProcessBusinessReceiver> services;

    public final HashMap<String, ProcessManagerBase> hosts = new HashMap<>();
    public final HashMap<String, CopyOnWriteArrayList<ProcessBusinessReceiver>> receivers = new HashMap<>();

    public static synchronized MessageCenter getInstance() {
        if(sInstance == null) {
            sInstance = new MessageCenter();
        }
        return sInstance;
    }

    public synchronized void init(ProcessManagerBase client) {
        hosts.put(client.descriptor.getProcessClzName(), client);
        services = receiversOf(client);
    }

    public synchronized CopyOnWriteArrayList<ProcessBusinessReceiver> receiversOf(ProcessManagerBase client) {
        String key = client.descriptor.getProcessClzName();
        CopyOnWriteArrayList<ProcessBusinessReceiver> list = receivers.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<ProcessBusinessReceiver>();
            receivers.put(key, list);
        }
        return list;
    }

    /**
     * The connected host of this process that the descriptor names, or null.
     */
    public synchronized ProcessManagerBase hostOf(ProcessDescriptor descriptor) {
        return descriptor == null ? null : hosts.get(descriptor.getProcessClzName());
    }
}
