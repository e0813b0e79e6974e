/*
 * Base for a per-process host that turns incoming Android Messages into Message2 and hands them to
 * MessageDispatcher on its own Handler. The first onIpcServiceConnected makes this object the host
 * of MessageCenter, MessageDispatcher and ProcessClient, then calls onProcessCreated. postMessage
 * lets in-process senders queue work on the same Handler. Subclasses supply receiver registration
 * and process-death handling, and may supply a HandlerThread.
 */
package app.ipc.message;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.packages.CommonUtils;
import app.resident.stats.ResidentStats;
import util.text.StringFormatter;
import com.uc.processmodel.AbstractIpcService;

public abstract class ProcessManagerBase implements ProcessTag, Handler.Callback {

    public ProcessDescriptor descriptor;
    public AbstractIpcService ipcService;
    public Service service;
    public Handler mHandler;
    public boolean connected;
    public Context mContext;
    /**
     * When true, MessageDispatcher sends broadcast and alarm registration messages to the
     * MessageCacheManager handlers instead of this host's receivers.
     */
    public boolean resident;

    /**
     * Adds the receiver to this host's list in MessageCenter without going through
     * registerReceiver.
     */
    public void addReceiver(ProcessBusinessReceiver serviceDispatcher) {
        MessageCenter.getInstance().receiversOf(this).add(serviceDispatcher);
    }

    public ProcessManagerBase(ProcessDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Handler callback. A bind-death request from another process sets up a death watch on the
     * sender's reply binder and stops there; any other message is dispatched at once on this
     * thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Message2 message = Message2.fromBundle(msg.getData());
        ResidentStats.flush("msg_rcv");
        if (message.getType() == Message2.MESSAGE_TYPE_SYSTEM && message.getId() == Message2.MESSAGE_BIND_DEATH_RECIPIENT) {
            ProcessDescriptor descriptor = message.getFrom();
            CommonUtils.flushInfoLog("process_process", StringFormatter.newBuilder("Link to death: ").append(descriptor == null ? null : descriptor.getProcessClzName()).toString());
            ProcessClient.getInstance().linkDeathRecipient(msg, descriptor == null ? null : descriptor.getClzIpcService());
            return false;
        }
        CommonUtils.flushInfoLog("process_process", StringFormatter.newBuilder("Dispatch a message from: ").append(message.getFrom() == null ? null : message.getFrom().getProcessClzName()).toString());
        MessageDispatcher.getInstance().dispatch(message);
        return true;
    }

    /**
     * 接收外部进程消息
     *
     * @param message
     */
    public boolean postMessage(Message2 message) {
        // A null message is refused with false. Otherwise dispatch is deferred to the handler
        // thread, so this method returns before any receiver runs.
        if (message != null) {
            ResidentStats.flush("msg_rcv");
            getHandler().post(new DispatchTask(this, message));
            return true;
        }
        return false;
    }

    public abstract void registerReceiver(ProcessBusinessReceiver dispatcher);

    public abstract void unregisterReceiver(ProcessBusinessReceiver dispatcher);

    public abstract void onProcessCreated();

    public abstract void onProcessDied(String source);

    public void onIpcServiceConnected(ComponentName name, boolean isIpcService) {
        CommonUtils.flushCrashLog("process_process", name.getClassName() + " created, is a ipcService: " + isIpcService);

        // The connected flag limits this setup to the first connection; later connections only
        // log.
        if (!connected) {
            MessageCenter.getInstance().init(this);
            MessageDispatcher.getInstance().host = this;
            ProcessClient.getInstance().host = this;
            onProcessCreated();
            connected = true;
        }
    }

    public void onIpcServiceDisconnected(ComponentName name, boolean isIpcService) {
        // A non-IPC service reference is cleared only above N_MR1; on older platforms it stays
        // set.
        if (isIpcService) {
            if (ipcService != null) {
                ipcService.setListener(null);
            }
            ipcService = null;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            service = null;
        }

        if (ipcService == null && service == null) {
            CommonUtils.flushErrorLog("process_process", name.getClassName() + " 绑定组件数量为0， 可能成为了一个空进程！");
        }
    }

    public HandlerThread createHandlerThread() {
        return null;
    }

    /**
     * Created lazily on first use, on the main looper unless createHandlerThread returns a thread.
     * That thread must already be started, because its looper is taken here.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            HandlerThread thread = createHandlerThread();
            mHandler = new Handler(thread == null ? Looper.getMainLooper() : thread.getLooper(), this);
        }

        return mHandler;
    }
}
