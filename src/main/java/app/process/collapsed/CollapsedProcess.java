/*
 * Manages the collapsed process, descriptor id 2, as a lazily built singleton with its own started
 * handler thread. On creation it initializes the cipher codec with the process context, attaches
 * the push business receiver and starts the process monitor. Registering a receiver only logs its
 * class name; unregistering and death notices do nothing. The job service class joins the
 * descriptor only on newer Android versions.
 */
package app.process.collapsed;

import android.os.Build;
import android.os.HandlerThread;
import android.util.Log;

import com.uc.vidchat.business.process.collapsed.CollapsedIpcService;
import com.uc.vidchat.business.process.collapsed.CollapsedJobService;

import app.security2.SecureCipher;
import app.push.PushBusinessHandler;
import app.packages.CommonUtils;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessDescriptor;
import app.ipc.message.ProcessManagerBase;

import push.channel.monitor.ProcessMonitor;

public class CollapsedProcess extends ProcessManagerBase {

    public static CollapsedProcess sInstance;

    public CollapsedProcess() {
        super(CollapsedDescriptorHolder.DESCRIPTOR);
    }

    public static synchronized CollapsedProcess getInstance() {
        if (sInstance == null) {
            sInstance = new CollapsedProcess();
        }
        return sInstance;
    }

    @Override
    public HandlerThread createHandlerThread() {
        // Started before it is returned, because a HandlerThread has no looper until start runs.
        HandlerThread workerThread = new HandlerThread("CollapsedThread");
        workerThread.start();
        return workerThread;
    }

    @Override
    public void onProcessCreated() {
        // Runs before PushBusinessHandler is built on the next line, so the receiver's
        // construction and later messages find the codec already initialized.
        SecureCipher.Codec.init(mContext, null, CommonUtils.isReleaseBuild());

        addReceiver(new PushBusinessHandler(this));

        // The 2 passed here equals this process's descriptor id set in the holder below.
        ProcessMonitor.start(CommonUtils.get(), 2);
    }

    @Override
    public void onProcessDied(String process) { }

    @Override
    public void registerReceiver(ProcessBusinessReceiver receiver) {
        Log.d("collapsed_process", receiver.getClass().getSimpleName() + " start to running...");
    }

    @Override
    public void unregisterReceiver(ProcessBusinessReceiver receiver) { }

    public static ProcessDescriptor getDescriptor() {
        return CollapsedDescriptorHolder.DESCRIPTOR;
    }

    private static class CollapsedDescriptorHolder {
        public static final ProcessDescriptor DESCRIPTOR;

        static {
            ProcessDescriptor.ProcessDescriptorBuilder builder = new ProcessDescriptor.ProcessDescriptorBuilder();
            builder.mId = 2;
            builder.mClzProcess = CollapsedProcess.class;
            builder.mClzIpcService = CollapsedIpcService.class;
            // The job service is set only on API 25 (N_MR1) or later; on older releases the
            // descriptor is built without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                builder.setJobServiceClass(CollapsedJobService.class);
            }

            DESCRIPTOR = builder.build();
        }
    }
}
