/*
 * Singleton process manager for the resident process with id 1. Its descriptor is built once when
 * the nested holder class loads, and a job service is added on API 25 and above. When the process
 * is created, it restores cached messages, registers the awake handler and any queued channel
 * receivers, starts the alive monitor, and sends business message 6524 through the process client.
 */
package push.channel.monitor;

import android.os.Build;
import android.os.HandlerThread;
import android.util.Log;

import cn.uc.com.pushchannel.resident.ResidentIpcService;
import cn.uc.com.pushchannel.resident.ResidentJobService;

import app.ipc.message.Message2;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessDescriptor;
import app.ipc.message.ProcessManagerBase;
import app.ipc.message.handler.MessageCacheManager;

import java.util.List;

public class ResidentProcess extends ProcessManagerBase {
    public static ResidentProcess sInstance;
    /**
     * Set through init before the process is created; if still null at that point it becomes
     * false.
     */
    public static Boolean debugMode;

    /**
     * Receivers queued before onProcessCreated; they are added there and the list is then set to
     * null, so later entries are never registered.
     */
    public List<ProcessBusinessReceiver> pendingChannels;

    public static ProcessDescriptor getDescriptor() {
        if (DescriptorHolder.DESCRIPTOR == null) {
            // Building the descriptor caught an Error and left DESCRIPTOR null, so construction
            // fails here rather than later.
            throw new RuntimeException("process descriptor is null");
        }

        return DescriptorHolder.DESCRIPTOR;
    }

    public ResidentProcess() {
        super(getDescriptor());
    }

    public static synchronized ResidentProcess getInstance() {
        if (sInstance == null) {
            sInstance = new ResidentProcess();
        }

        return sInstance;
    }

    private static class DescriptorHolder {
        public static final ProcessDescriptor DESCRIPTOR;

        static {
            ProcessDescriptor des = null;
            ProcessDescriptor.ProcessDescriptorBuilder descBuilder = new ProcessDescriptor.ProcessDescriptorBuilder();
            descBuilder.mId = 1;
            descBuilder.mClzProcess = ResidentProcess.class;
            descBuilder.mClzIpcService = ResidentIpcService.class;

            if (Build.VERSION.SDK_INT >= 25) {
                descBuilder.setJobServiceClass(ResidentJobService.class);
            }

            try {
                des = descBuilder.build();
            } catch (Error error) {
                error.printStackTrace();
            }

            DESCRIPTOR = des;
        }
    }

    @Override
    public void onProcessDied(String processInfo) {
    }

    @Override
    public void onProcessCreated() {
        Log.d("resident_process", "Resident process create");

        if (debugMode == null) {
            debugMode = false;
        }

        MessageCacheManager.getInstance().restore(getInstance(), debugMode);

        addReceiver(new ResidentMessageHandler(this));

        if (pendingChannels != null && pendingChannels.size() > 0) {
            for (ProcessBusinessReceiver r : pendingChannels) {
                addReceiver(r);
            }
        }

        pendingChannels = null;

        // Start resident monitor
        if (mContext != null) {
            // Process type 1 is the value reported in each alive event from this process.
            ProcessMonitor.start(mContext, 1);
        }

        // Sent last, after the receivers are registered and the monitor has started.
        Message2 msg = Message2.obtainBusinessMessage((short) 6524, null, null);
        ProcessClient.getInstance().sendMessage(msg);
    }

    @Override
    public HandlerThread createHandlerThread() {
        HandlerThread thread = new HandlerThread("ResidentThread");

        thread.start();

        return thread;
    }

    @Override
    public void registerReceiver(ProcessBusinessReceiver receiver) {

    }

    @Override
    public void unregisterReceiver(ProcessBusinessReceiver receiver) {

    }

    public static void init(boolean debug) {
        debugMode = debug;
    }
}
