/*
 * Runs the push business side inside a process managed by ProcessManagerBase. On construction it
 * asks the process manager to deliver five broadcast actions to it and arms a poll alarm 30
 * minutes ahead, which is re-armed each time it fires. Incoming Message2 objects reach onMessage,
 * which splits on type: type 65536 carries push payloads and the close, click and pervade-panel
 * requests keyed by ids 410 to 413, while any other type is routed by ids 301 (broadcast intents)
 * and 302 (fired alarms). Every path works on the PushContext obtained by casting bizHost to
 * PushComponentFactory, mostly its showController, so registerBroadcast must store bizHost before
 * anything else runs. Clicks and dismissals are also echoed to the resident process through
 * reportToChannel.
 */
package com.uc.base.push.business;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import app.packages.CommonUtils;
import app.ipc.message.Message2;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessDescriptor;
import app.ipc.message.ProcessManagerBase;
import app.ipc.message.handler.AlarmMessageHandler;
import app.ipc.message.handler.BroadcastMessageHandler;
import push.channel.monitor.ResidentProcess;
import push.model.PushContext;
import push.show.api.ServiceMarker;
import push.message.PushMessage;
import app.push.notification.queue.PushShowController;
import push.notify.PushComponentFactory;

/**
 * Class: com.uc.base.push.business.UpsBizService,
 *
 * UPS's entry for business process.
 */
public class UpsBizService extends ProcessBusinessReceiver {

    /**
     * Declared as ServiceMarker but always cast to PushComponentFactory; any other implementation
     * fails with ClassCastException.
     */
    public ServiceMarker bizHost;

    /**
     * The two constructors differ only in whether a pid is handed to the superclass. Each one
     * stores the marker, registers for broadcasts and arms the poll alarm as soon as the
     * superclass is built.
     */
    public UpsBizService(ProcessManagerBase host, ServiceMarker serviceMarker, int pid) {
        super(host, pid);
        registerBroadcast(serviceMarker);
    }

    public UpsBizService(ProcessManagerBase host, ServiceMarker serviceMarker) {
        super(host);
        registerBroadcast(serviceMarker);
    }

    /**
     * Stores the marker first, because the descriptor lookup below and every later handler cast
     * bizHost. The filter then goes out inside a system message whose sender is the host manager's
     * descriptor and whose receiver is this channel's descriptor.
     */
    public final void registerBroadcast(ServiceMarker serviceMarker) {
        bizHost = serviceMarker;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("com.uc.intent.action.app.change");
        intentFilter.addAction("com.uc.intent.action.msg.poll");

        ProcessClient processClient = ProcessClient.getInstance();
        ProcessDescriptor receiverDescriptor = ((PushComponentFactory) bizHost).createChannel()
                                                    .getProcessDescriptor();
        ProcessManagerBase processManager = processClient.host;
        // With no host process manager there is no sender descriptor. Registration is therefore
        // skipped and only logged, but the poll alarm below is still scheduled.
        if (processManager == null) {
            CommonUtils.logError("process_client", "Process not create\uff0cregister fail!");
        } else {
            // 101: register broadcast receiver message
            Message2 msg = Message2.obtainSystemMessage((short) 101,
                                                        processManager.descriptor,
                                                        receiverDescriptor);
            // The message names this class as its business service, carries the filter as a
            // Parcelable under "intent_filter", and is tagged with BroadcastMessageHandler as its
            // service filter.
            msg.putFromBusinessService(UpsBizService.class);
            msg.getContent().putParcelable("intent_filter", intentFilter);
            msg.putServiceFilter(BroadcastMessageHandler.class);
            ProcessClient.getInstance().sendMessage(msg);
        }

        app.util.CommonUtils.logDebug("ups-push_show", "registerBroadcast");
        scheduleAlarmPoll();
    }

    /**
     * Arms an alarm 1,800,000 ms (30 minutes) from now under request code 10030. The 302 handler
     * in onMessage checks that code to tell a poll apart from a delayed-show alarm, and calls this
     * method again after each poll, so the alarms form a chain. The alarm is addressed to this
     * channel's process descriptor and to this class, with no extras.
     */
    public final void scheduleAlarmPoll() {
        AlarmMessageHandler.AlarmParams params = new AlarmMessageHandler.AlarmParams();
        params.requestCode = 10030;
        params.method = 0;
        params.type = 1;
        params.triggerTime = System.currentTimeMillis()
                + 1800000L;
        ProcessClient.getInstance().registerAlarm(params,
                                    ((PushComponentFactory) bizHost).createChannel().processDescriptor,
                                    UpsBizService.class,
                                    null);
    }

    /**
     * Dispatches on type first, then on id, and ids not listed are ignored. Every branch leaves
     * the switches through break rather than return, so each message, handled or not, ends with
     * unregister().
     */
    @Override
    public void onMessage(Message2 msg) {
        int type = msg.getType();
        if (type == 65536) {
            switch (msg.getId()) {
                // Hands a raw push payload to the channel's messageHandler. It is dropped unless
                // both channel and push_msg are non-empty, while msgId may be null.
                case 410: {
                    Bundle content = msg.getContent();
                    String msgId = content.getString("msgId");
                    String pushMsg = content.getString("push_msg");
                    String channel = content.getString("channel");
                    if (CommonUtils.isNotEmpty(channel) && CommonUtils.isNotEmpty(pushMsg)) {
                        PushContext pushContext = ((PushComponentFactory) bizHost).createChannel();
                        Context context = getContext();
                        pushContext.messageHandler.onMessage(context, msgId, pushMsg, channel);
                    }
                    break;
                }

                // Ids 412 and 413 read the same push_content JSON as the close and click actions
                // of 411 and share their handlers.
                case 412:
                    cancelNotification(msg);
                    break;

                case 413:
                    showNotification(msg);
                    break;

                // Pervade-panel requests: the string under pervade_action selects one of five
                // operations. An unknown action, or a missing or empty bundle, does nothing.
                case 411:
                    Bundle data = msg.getContent();
                    if (data == null || data.isEmpty()) {
                        break;
                    }
                    String action = data.getString("pervade_action");
                    PushContext pushContext = ((PushComponentFactory) bizHost).createChannel();
                    PushShowController showController = pushContext.showController;
                    if ("push_pervade_show".equals(action)) {
                        // The scene string is passed on without a check, so a missing scene
                        // reaches showPervadePanel as null.
                        String scene = data.getString("pervade_scene");
                        showController.showPervadePanel(CommonUtils.get(),
                                                         scene);
                    } else if ("push_pervade_get_show_time".equals(action)) {
                        showController.sendLastShowTime(CommonUtils.get());
                    } else if ("push_pervade_has_showed".equals(action)) {
                        // Marks the parsed message's compact id as shown, then reports a show. An
                        // empty JSON, or a parse that returns null, skips both steps.
                        String msgJson = data.getString("push_content");
                        if (CommonUtils.isEmpty(msgJson)) {
                            break;
                        }
                        PushMessage pushMessage = ((PushComponentFactory) bizHost).createChannel()
                                                        .parser.parse(msgJson);
                        if (pushMessage != null) {
                            showController.markMsgShown(CommonUtils.get(),
                                                         pushMessage.getLocalCompactMsgId());
                            Context context = CommonUtils.get();
                            showController.statsReporter.reportPushShow(context,
                                                                       pushMessage);
                        }
                    } else if ("push_pervade_close".equals(action)) {
                        cancelNotification(msg);
                    } else if ("push_pervade_click".equals(action)) {
                        showNotification(msg);
                    }
                    break;
            }
        } else {
            switch (msg.getId()) {
                case 302:
                    // The serialized AlarmParams decide what kind of alarm fired. If they are
                    // missing, nothing happens.
                    AlarmMessageHandler.AlarmParams alarmParams = (AlarmMessageHandler.AlarmParams) msg.getContent()
                                                                .getSerializable("params");
                    Bundle extras = msg.getContent()
                                        .getBundle("extras");
                    if (alarmParams != null) {
                        // Code 10030 is the poll: it requests a type-2 push and re-arms the next
                        // poll. Any other code shows a delayed push, but only when the extras set
                        // push_show_delay and hold a non-empty push_msg.
                        if (alarmParams.requestCode == 10030) {
                            app.util.CommonUtils.logVerbose("ups-push_show",
                                             "handle alrm poll");
                            requestPush(2);
                            // 下一个定时
                            scheduleAlarmPoll();
                        } else {
                            if (extras != null && Boolean.valueOf(extras.getBoolean("push_show_delay"))) {
                                app.util.CommonUtils.logVerbose("ups-push_show",
                                        "handle alrm show delay msg");
                                String msgJson = extras.getString("push_msg");
                                if (CommonUtils.isNotEmpty(msgJson)) {
                                    PushContext pushContext = ((PushComponentFactory) bizHost).createChannel();
                                    PushMessage pushMessage = pushContext.parser.parse(msgJson);
                                    pushContext.showController.showPushImmediately(CommonUtils.get(), pushMessage);
                                }
                            }
                        }
                    }
                    break;
                case 301:
                    // Broadcast actions map to push request types. A connectivity change and the
                    // poll action give 2, screen-on (only while the keyguard is not locked) and
                    // user-present give 3, and the app-change action gives 4. Other actions are
                    // only logged.
                    Intent intent = msg.getContent()
                                       .getParcelable("intent");
                    if (intent != null) {
                        String action = intent.getAction();
                        app.util.CommonUtils.logVerbose("ups-push_show",
                                         "handlebroadcast:" + action);
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            requestPush(2);
                        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                            // 解锁没有unlock
                            if (!app.util.CommonUtils.isKeyguardLocked(CommonUtils.get())) {
                                requestPush(3);
                            }
                        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                            requestPush(3);
                        } else if ("com.uc.intent.action.app.change".equals(action)) {
                            requestPush(4);
                        } else if ("com.uc.intent.action.msg.poll".equals(action)) {
                            requestPush(2);
                        }
                    }
                    break;
            }
        }
        unregister();
    }

    /**
     * Handles a click. It parses push_content, reports the click with push_carrier (default -1)
     * and push_use_defaut_icon (default false), then sends 6522 to the channel. A missing or empty
     * JSON, or a null parse result, does nothing.
     */
    public final void showNotification(Message2 msg) {
        Bundle data = msg.getContent();
        String msgJson = data.getString("push_content");
        if (CommonUtils.isEmpty(msgJson)) {
            return;
        }
        PushContext pushContext = ((PushComponentFactory) bizHost).createChannel();
        PushMessage pushMessage = pushContext.parser.parse(msgJson);
        if (pushMessage != null) {
            int carrier = data.getInt("push_carrier", -1);
            boolean useDefaultIcon = data.getBoolean("push_use_defaut_icon", false);
            PushShowController showController = pushContext.showController;
            showController.reportPushClick(CommonUtils.get(), pushMessage, carrier, useDefaultIcon);
            reportToChannel((short) 6522, pushMessage);
        }
    }

    /**
     * Tells the vendor channel that one of its messages was clicked (6522) or dismissed (6523).
     */
    public static void reportToChannel(short id, PushMessage pushMessage) {
        // Only messages that carry the one channel tag checked here and a non-empty mTbMsgId are
        // forwarded. The business message goes to the resident process with that id under msg_id;
        // every other message is ignored.
        if ("agoo".equals(pushMessage.mPushChannel) && CommonUtils.isNotEmpty(pushMessage.mTbMsgId)) {
            Message2 message = Message2.obtainBusinessMessage(id, null, ResidentProcess.getDescriptor());
            message.getContent().putString("msg_id", pushMessage.mTbMsgId);
            ProcessClient.getInstance().sendMessage(message);
        }
    }

    /**
     * Handles a dismissal the same way showNotification handles a click: it calls
     * showController.onPushDeleted, then sends 6523. It returns early only on a null JSON, so an
     * empty string still reaches the parser, and nothing happens unless the parse returns
     * non-null.
     */
    public final void cancelNotification(Message2 msg) {
        Bundle data = msg.getContent();
        String msgJson = data.getString("push_content");
        if (msgJson == null) {
            return;
        }
        PushContext pushContext = ((PushComponentFactory) bizHost).createChannel();
        PushMessage pushMessage = pushContext.parser.parse(msgJson);
        if (pushMessage != null) {
            PushContext channel = ((PushComponentFactory) bizHost).createChannel();
            channel.showController.onPushDeleted(CommonUtils.get(),
                              pushMessage);
            reportToChannel((short) 6523, pushMessage);
        }
    }

    /**
     * Every push request in this class goes through here to showController.handleEvent, with the
     * given type and a null third argument. The callers in this class pass 2, 3 or 4.
     */
    public final void requestPush(int type) {
        PushContext channel = ((PushComponentFactory) bizHost).createChannel();
        channel.showController.handleEvent(CommonUtils.get(),
                                                  type, null);
    }
}
