/*
 * Wires the push channels into the current process at startup. initialize starts the IPC client
 * and returns at once in a background process. Otherwise it queues a ProcessMessageHandler (only
 * in the resident process) and then the FCM and Agoo channel services on
 * ResidentProcess.pendingChannels, creating that list on first use. It also installs the Agoo
 * params factory and executor on the shared AgooChannel, prepares AppMonitor and, only when
 * AppMonitor is enabled, attaches the message and event listeners to the ChannelDispatcher.
 */
package push.channel.shell;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import support.prefs.AppMonitor;

import java.util.ArrayList;

import agoo.channel.AgooChannelService;
import agoo.channel.AgooChannel;
import app.ipc.message.ProcessClient;
import app.process.prefs.ProcessMessageHandler;
import app.process2.ProcessState;
import push.channel.base.BaseChannelService;
import push.channel.fcm.FcmChannelService;
import push.channel.monitor.ResidentProcess;
import push.channel.base.callback.EventListener;
import push.channel.base.callback.MessageListener;
import push.channel.dispatch.ChannelDispatcher;

import app.packages.CommonUtils;

public final class PushClient {

    public static String TAG = "pushshell";

    /**
     * Call once per process: every call appends to pendingChannels without checking for existing
     * entries, so a second call queues the same kinds of entries again.
     */
    public static final void initialize(Context context,boolean log) {
        if(log) {

            Log.v(TAG, " PushClient initialize, start process");
        }
        ProcessClient.getInstance().init(context,null,null);

        // nothing more is set up in background processes
        boolean bgProcess = ProcessState.isBgProcess();
        if(bgProcess){
            return;
        }

        boolean resident = ProcessState.isResidentProcess();
        if(resident){
            ResidentProcess.init(false);

            ResidentProcess residentProcess = ResidentProcess.getInstance();
            ProcessMessageHandler messageHandler = new ProcessMessageHandler(residentProcess);
            if (residentProcess.pendingChannels == null) {
                residentProcess.pendingChannels = new ArrayList<>();
            }
            // The handler is queued ahead of the channel services, which are appended further
            // down.
            residentProcess.pendingChannels.add(messageHandler);
        }

        ResidentProcess instance = ResidentProcess.getInstance();
        AgooParamsFactory agooParamsFactory = new AgooParamsFactory();
        RunnableExecutor runnableExecutor=new RunnableExecutor();

        AgooChannelService channelServiceAgoo = new AgooChannelService(instance,null);
        AgooChannel agooChannel = AgooChannel.mInstance;
        // These are assigned on the shared AgooChannel instance, so every reader of that channel in
        // this process gets this executor and factory.
        agooChannel.taskExecutor = runnableExecutor;
        agooChannel.paramsHolder = agooParamsFactory;

        ChannelActionDelegate actionDelegate = new ChannelActionDelegate(context);
        FcmChannelService channelServiceFcm = new FcmChannelService(instance,null,actionDelegate,null);

        Context mContext = context.getApplicationContext();
        MessageListener channelMessageHandler = new ChannelMessageHandler();
        EventListener eventListener=new AnalyticsEventSender();
        ArrayList<BaseChannelService> declaredChannels = new ArrayList<>();
        // FCM is added before Agoo, so it comes first in pendingChannels.
        declaredChannels.add(channelServiceFcm);
        declaredChannels.add(channelServiceAgoo);

        Context appContext = mContext.getApplicationContext();
        // Sets CommonUtils.appContext only when CommonUtils.get() returns null, so a context that
        // is already set stays in place.
        if (CommonUtils.get() == null && appContext != null) {
            CommonUtils.appContext = appContext;
        }
        Context ctx = appContext.getApplicationContext();

        // Path is the app data dir plus /push/channel/files/, e.g. /data/data/pkg becomes
        // /data/data/pkg/push/channel/files/; it is assigned before AppMonitor.init runs.
        AppMonitor.filesDir = new StringBuilder().append(ctx.getApplicationInfo().dataDir).append("/push/channel/files/").toString();
        //init AppMonitor
        AppMonitor.init();

        // IPC setup failures are ignored
        try {
            ProcessClient.getInstance().init(mContext, null, null);
            ProcessClient.getInstance().startIpcService(ResidentProcess.getDescriptor());
        } catch (Exception e) {
        }

        if(!declaredChannels.isEmpty()){
            for (BaseChannelService channelService : declaredChannels) {
                    ResidentProcess residentInstance = ResidentProcess.getInstance();
                    if (residentInstance.pendingChannels == null) {
                        residentInstance.pendingChannels = new ArrayList<>();
                    }
                    // Every service shares the one pendingChannels list on the ResidentProcess
                    // singleton, after any handler queued above.
                    residentInstance.pendingChannels.add(channelService);
            }
        }

        // When AppMonitor is disabled, this method neither initializes ChannelDispatcher nor sets
        // any listener on it.
        if (AppMonitor.isEnabled()) {
            ChannelDispatcher.init(new Bundle());
            // instance is read only after init, and the listeners are then set on that object.
            ChannelDispatcher channelDispatcher = ChannelDispatcher.instance;

            channelDispatcher.messageListener=channelMessageHandler;
            channelDispatcher.eventListener= eventListener;
        }
    }
}
