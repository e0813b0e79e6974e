/*
 * Sends messages from this process to hosts in this or other processes. sendMessage routes each
 * message to the local host, to another host known to MessageCenter, or onto a queue. One
 * background thread drains that queue over Messenger bindings, one per target IPC service, cached
 * in mConnections under the service class name. A binding that is still connecting collects
 * messages until onServiceConnected sends them; a binder death or a MESSAGE_REPLY_CLOSE reply
 * unbinds it. registerAlarm schedules a JobScheduler job on newer platforms and otherwise sends an
 * alarm registration message.
 */
package app.ipc.message;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.packages.CommonUtils;
import app.ipc.message.handler.AlarmMessageHandler;
import app.resident.stats.ResidentStats;
import util.text.StringFormatter;
import com.uc.processmodel.AbstractIpcService;

public class ProcessClient implements Handler.Callback {
    public static ProcessClient sInstance;

    /**
     * Set by ProcessManagerBase.onIpcServiceConnected; while it is null, sendMessage never routes
     * to its own host and registerAlarm refuses.
     */
    public ProcessManagerBase host;

    public Context mContext;
    /**
     * Goes out as replyTo on every Message built by toMessage; replies land in handleMessage, and
     * receiving processes link death watches to its binder.
     */
    public Messenger replyMessenger;
    /**
     * Guarded by synchronizing on the map itself, since the sender thread and the connection
     * callbacks both use it.
     */
    public HashMap<String, IpcConnection> mConnections = new HashMap<>(10);
    public ExternalSender externalSender;
    public boolean initialized;

    public static synchronized ProcessClient getInstance() {
        if (sInstance == null) {
            sInstance = new ProcessClient();
        }

        return sInstance;
    }

    /**
     * Handler(this) binds to the calling thread's looper, so the first getInstance call must come
     * from a thread that has one.
     */
    public ProcessClient() {
        this.replyMessenger = new Messenger(new Handler(this));
        this.externalSender = new ExternalSender();
    }

    /**
     * Only the first call stores the application context, which sending, binding and alarms need;
     * later calls just run the onInit hook.
     */
    public void init(Context context, ClientTag tag, ClientCallback callback) {
        if (!initialized) {
            this.mContext = context.getApplicationContext();
            initialized = true;
            CommonUtils.flushInfoLog("process_client", "ProcessClient init.");
        } else {
            getInstance().onInit();
        }
    }

    public void onInit() {

    }

    public void onRelease() {

    }

    public void sendMessage(Message2 message) {
        ResidentStats.flush("msg_sent");

        // Oversized content is only counted as msg_err; the message is still sent.
        if (message.getContent().size() > 2048) {
            ResidentStats.flush("msg_err");
        }

        ProcessDescriptor destiny = message.getTo();

        // A null destination, or one naming the host's own process class, goes to the local host's
        // Handler.
        if (host != null && (destiny == null || host.descriptor.getProcessClzName().equals(destiny.getProcessClzName()))) {
            //进程内部消息发送
            CommonUtils.flushInfoLog("process_client", StringFormatter.newBuilder("Send an internal message: ").append(message.toString()).toString());
            host.postMessage(message);
        } else if (MessageCenter.getInstance().hostOf(destiny) != null) {
            // Another host living in this process gets the message on its own handler.
            MessageCenter.getInstance().hostOf(destiny).postMessage(message);
        } else {
            CommonUtils.flushInfoLog("process_client", StringFormatter.newBuilder("Send an external message: ").append(message.toString()).toString());
            // The sender thread starts on the first external message; the queue is unbounded, so
            // adding never blocks the caller.
            ExternalSender sender = externalSender;
            if (!sender.running) {
                sender.start();
            }
            sender.queue.add(message);
            CommonUtils.flushInfoLog("process_client", "Add message to the queue, queue size = " + sender.queue.size());
        }
    }

    /**
     * Registers an alarm that later reaches receiver class clz. Nothing happens without a host.
     * Above N_MR1 a job for this process's job service is scheduled; otherwise a
     * MESSAGE_REGISTER_ALARM message goes to remoteProcess.
     */
    public void registerAlarm(AlarmMessageHandler.AlarmParams params, ProcessDescriptor remoteProcess, Class<? extends ProcessBusinessReceiver> clz, Bundle extras) {
        if (host == null) {
            CommonUtils.flushErrorLog("process_client", "Process not create，register fail!");
            return;
        }

        JobInfo jobInfo = null;
        ProcessDescriptor localProcess = host.descriptor;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // The process id sits above the request code's 16 bits: id 3 and requestCode 5 give
            // 196613. A reused id replaces the earlier job.
            int requestCode = (localProcess.getId() << 16) | (params.requestCode & 0xFFFF);
            ComponentName componentName = null;
            // Without a job service class no component is built, so jobInfo stays null and
            // registration fails below.
            if ((localProcess.getClzJobService() == null)) {
                CommonUtils.flushErrorLog("process_client", "");
            } else {
                componentName = new ComponentName(this.mContext, localProcess.getClzJobService());
            }

            // The labeled block lets the repeat case leave with break registration, which skips
            // the build and leaves jobInfo null.
            registration:
            if (componentName != null) {
                JobInfo.Builder builder = new JobInfo.Builder(requestCode, componentName);
                PersistableBundle bundle = new PersistableBundle();

                switch (params.method) {
                    case 0:
                    case 5:
                        // Exact alarm: minimum latency and deadline are both the time left, so a
                        // trigger 5000 ms ahead gives 5000 for each; the absolute trigger time is
                        // kept in extras.
                        builder.setOverrideDeadline(params.triggerTime - System.currentTimeMillis());
                        builder.setMinimumLatency(params.triggerTime - System.currentTimeMillis());
                        bundle.putLong("src_trigger_tm", params.triggerTime);
                        break;
                    case 1:
                    case 6:
                        // Idle alarm: waits at least until the trigger time and then needs the
                        // device to be idle.
                        builder.setRequiresDeviceIdle(true);
                        builder.setMinimumLatency(params.triggerTime - System.currentTimeMillis());
                        break;
                    case 2:
                        // A repeating alarm needs a positive interval; otherwise no job is built.
                        if (params.repeatInterval <= 0) {
                            CommonUtils.flushErrorLog("process_client", "Invalid period, can not register this alarm");
                            break registration;
                        }

                        // The first run comes after one interval, or at the trigger time when that
                        // lies ahead: an interval of 60000 with a trigger 20000 ms away gives
                        // 20000.
                        long currentTime = System.currentTimeMillis();
                        long minLatency = params.repeatInterval;
                        if (params.triggerTime > currentTime) {
                            minLatency = params.triggerTime - currentTime;
                        }

                        builder.setOverrideDeadline(minLatency);
                        builder.setMinimumLatency(minLatency);
                        // The repeat flag and interval travel in extras; the job itself is
                        // one-shot, not periodic.
                        bundle.putInt("src_trigger_repeat", 1);
                        bundle.putLong("src_trigger_interval", params.repeatInterval);
                        break;
                    case 3:
                        // Periodic job run by the platform at the repeat interval.
                        builder.setPeriodic(params.repeatInterval);
                        break;
                    case 4:
                        // Window alarm: a window starting 10000 ms ahead with length 5000 gives
                        // latency 10000 and deadline 15000.
                        long latency = params.windowStart - System.currentTimeMillis();
                        builder.setMinimumLatency(latency);
                        builder.setOverrideDeadline(latency + params.windowLength);
                        break;
                }

                // Every built job carries the params as JSON and the receiver class name, plus the
                // extras encoded as a string when they are given.
                bundle.putString("src_alarm_param", params.toJsonString());
                bundle.putString("src_service", clz.getName());
                if (extras != null) {
                    bundle.putString("src_extras", CommonUtils.encodeBundle(extras));
                }

                builder.setExtras(bundle);
                jobInfo = builder.build();
            }

            JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobInfo == null || scheduler == null) {
                CommonUtils.flushErrorLog("process_client", "Register fail!");
                return;
            }

            try {
                // A rejected job throws IllegalArgumentException, which is logged.
                scheduler.schedule(jobInfo);
            } catch (IllegalArgumentException e) {
                CommonUtils.flushErrorLog("process_client", "Register fail!");
                e.printStackTrace();
            }

            CommonUtils.flushCrashLog("process_client", StringFormatter.newBuilder("Schedule job: ").append(jobInfo.getId()).toString());
        } else {
            // Older platforms: the message is filtered to AlarmMessageHandler, and
            // MessageDispatcher hands alarm registrations for a resident host to the
            // MessageCacheManager handlers.
            Message2 message = Message2.obtainSystemMessage(Message2.MESSAGE_REGISTER_ALARM, localProcess, remoteProcess);
            message.putServiceFilter(AlarmMessageHandler.class);
            message.putFromBusinessService(clz);
            message.getContent().putSerializable("params", params);

            if (extras != null) {
                message.getContent().putBundle("extras", extras);
            }

            ProcessClient.getInstance().sendMessage(message);
        }
    }

    /**
     * Runs in the receiving process for a bind-death request. msg.replyTo is the sender's reply
     * messenger, so the sender's death triggers onProcessDied here with the class name of clz. A
     * null clz sets no watch.
     */
    public void linkDeathRecipient(Message msg, Class<? extends AbstractIpcService> clz) {
        IBinder serviceBinder = msg.replyTo.getBinder();
        if (clz != null) {
            try {
                String linkerKey = clz.getName();
                serviceBinder.linkToDeath(new BinderDeathRecipient(this, serviceBinder, linkerKey), 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the remote's IPC service without binding it; a missing service class throws, while a
     * failing startService is only logged.
     */
    public void startIpcService(ProcessDescriptor remote) {
        Class<? extends AbstractIpcService> clzIpcService = remote.getClzIpcService();
        if (clzIpcService == null) {
            throw new IllegalStateException("This process has no ipc service, can't start this process");
        } else {
            Intent intent = new Intent(mContext, clzIpcService);
            try {
                this.mContext.startService(intent);
            } catch (Exception e) {
                CommonUtils.flushErrorLog("process_client", e.getMessage());
            }

        }

    }

    /**
     * Runs on replyMessenger's Handler. Only system messages are consumed; a MESSAGE_REPLY_CLOSE
     * with a sender unbinds the connection cached under that sender's IPC service name.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.getData() == null) {
            return false;
        }

        Message2 message = Message2.fromBundle(msg.getData());
        if (message.getType() != Message2.MESSAGE_TYPE_SYSTEM) {
            return false;
        }

        if (message.getId() == Message2.MESSAGE_REPLY_CLOSE && message.getFrom() != null) {

            IpcConnection connection;
            synchronized (mConnections) {
                connection = mConnections.get(message.getFrom().getIpcServiceName());
            }
            if (connection != null) {
                connection.unbind(mContext);
            }
        }

        return true;
    }

    /**
     * Bind-death request carrying the same sender and destination. With replyMessenger as replyTo,
     * the receiving ProcessManagerBase links a death watch to this process.
     */
    public final Message createDeathMessage(Message2 message) {
        return toMessage(Message2.obtainSystemMessage(Message2.MESSAGE_BIND_DEATH_RECIPIENT, message.getFrom(), message.getTo()));
    }

    /**
     * Pooled Message holding the Message2 as a Bundle, with replyMessenger as replyTo.
     */
    public final Message toMessage(Message2 messageBundle) {
        Message message = Message.obtain();
        message.setData(messageBundle.toBundle());
        message.replyTo = replyMessenger;
        return message;
    }

    /**
     * One binding to a remote IPC service. messenger stays null until onServiceConnected, and
     * sendExternal reads that as still connecting, queuing messages instead of sending them.
     */
    class IpcConnection implements ServiceConnection {
        public ComponentName serviceComponent;
        public Messenger messenger;
        /**
         * Guarded by this connection's monitor: enqueue, the flush and sendExternal's check all
         * lock it.
         */
        public List<Message> pendingMessages = new ArrayList<>();

        public IpcConnection() {
        }

        /**
         * A null context does nothing. The map entry is dropped here only when unbindService
         * throws.
         */
        public void unbind(Context context) {
            if (context == null) {
                return;
            }

            try {
                CommonUtils.flushCrashLog("process_client", "ready to unbind " + serviceComponent.getClassName());
                context.unbindService(this);
            } catch (Exception e) {
                if (serviceComponent != null) {
                    synchronized (mConnections) {
                        mConnections.remove(serviceComponent.getClassName());
                    }
                }

                e.printStackTrace();
            }

        }

        public synchronized void enqueue(Message message) {
            pendingMessages.add(message);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                // No binder came back (a host that starts no service): the queued messages are
                // dropped, as for a service that can't be bound.
                CommonUtils.flushErrorLog("process_client", "No binder for " + name + ", messages dropped.");
                pendingMessages.clear();
                synchronized (mConnections) {
                    mConnections.values().remove(this);
                }
                return;
            }
            // Keeps the component and wraps the binder; the death watch will unbind this
            // connection and report the service's death.
            serviceComponent = name;
            messenger = new Messenger(service);
            String linkerKey = name.getClassName();
            try {
                service.linkToDeath(new ConnectionDeathRecipient(ProcessClient.this, this, service, linkerKey), 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Stored under the class name, replacing any earlier connection for the same service.
            synchronized (mConnections) {
                mConnections.put(linkerKey, this);
            }
            CommonUtils.flushCrashLog("process_client", linkerKey + " connected.");
            // Queued messages go out in the order they were added, the payload before the
            // bind-death request. A failed send is logged and the rest still go; then the queue is
            // emptied.
            if (!pendingMessages.isEmpty()) {
                synchronized (this) {
                    Iterator iterator = pendingMessages.iterator();

                    while (iterator.hasNext()) {
                        Message message = (Message) iterator.next();

                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    pendingMessages.clear();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the entry makes the next external send to this service bind afresh.
            CommonUtils.flushCrashLog("process_client", name.getClassName() + " disconnected.");
            synchronized (mConnections) {
                mConnections.remove(name.getClassName());
                CommonUtils.flushCrashLog("process_client", mConnections.size() + " connections left");
            }
        }
    }

    /**
     * A single thread takes external messages one at a time, in queue order.
     */
    private class ExternalSender extends Thread {
        public LinkedBlockingQueue<Message2> queue = new LinkedBlockingQueue<>();
        /**
         * Read by run on the sender thread, hence volatile.
         */
        public volatile boolean running;

        public ExternalSender() {
        }

        @Override
        public synchronized void start() {
            CommonUtils.flushInfoLog("process_client", "Start external message sender.");
            // Set before the thread starts: run() stops at once while it reads false.
            if (!running) {
                this.running = true;
                super.start();
            }

        }

        @Override
        public void run() {
            // take blocks while the queue is empty. After each send the thread pauses 10 ms, and
            // failures are logged without ending the loop.
            while (running) {
                try {
                    sendExternal(queue.take());
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sends one message to its destination's IPC service. A null message or destination is
         * only logged. Otherwise the cached connection is used while it is connecting or alive; if
         * not, a new one is bound.
         */
        public final void sendExternal(Message2 message2) throws RemoteException {
            if (message2 != null && message2.getTo() != null) {
                Message message = toMessage(message2);

                String key = message2.getTo().getIpcServiceName();
                IpcConnection connection;
                synchronized (mConnections) {
                    connection = mConnections.get(key);
                }
                // True when the message joined the queue of a connection that is still binding.
                boolean queued = false;
                if (connection != null) {
                    synchronized (connection) {
                        if (connection.messenger == null) {
                            connection.pendingMessages.add(message);
                            queued = true;
                        }
                    }
                }
                // A live or still-connecting connection is reused. Otherwise a fresh one is bound
                // and queues the message and the death-link message for delivery on connect.
                if (queued) {
                    CommonUtils.flushCrashLog("process_client", "Connection pending, queue message");
                } else if (connection != null && connection.messenger.getBinder().isBinderAlive()) {
                    CommonUtils.flushCrashLog("process_client", "Connection available, send message");
                    connection.messenger.send(message);
                } else {
                    CommonUtils.flushCrashLog("process_client", "Connection not available, create one.");
                    // The payload is queued ahead of the bind-death request, so the remote host is
                    // sent it first.
                    connection = new IpcConnection();
                    connection.enqueue(message);
                    connection.enqueue(createDeathMessage(message2));
                    try {
                        Context context = mContext;
                        Class<? extends AbstractIpcService> clz = message2.getTo().getClzIpcService();
                        if (context != null) {
                            CommonUtils.flushCrashLog("process_client", "Create a connection to " + clz.getName());
                            // A service that can't be bound never connects: its queued messages are dropped.
                            if (!context.bindService(new Intent(context, clz), connection, Context.BIND_AUTO_CREATE)) {
                                CommonUtils.flushErrorLog("process_client", "Can not bind " + clz.getName() + ", message dropped.");
                            } else {
                                // Cached only after a successful bind, so a failed bind leaves
                                // nothing to reuse.
                                synchronized (mConnections) {
                                    mConnections.put(key, connection);
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        // Runtime failures while binding are logged, and the queued messages are
                        // then lost.
                        e.printStackTrace();
                    }
                }

            } else {
                CommonUtils.flushErrorLog("process_client", "External message sender will not send a null message or no-destiny !");
            }
        }
    }

    public interface ClientCallback {
    }

    public interface ClientTag {
    }

}
