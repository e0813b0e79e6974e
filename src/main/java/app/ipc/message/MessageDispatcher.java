/*
 * Delivers one message to receivers inside this process. dispatch picks the target host, chooses
 * the receivers for that host and filters them by business category and by the message's class
 * filters. Each receiver that passes is registered with its host before it is handed the message.
 */
package app.ipc.message;

import java.util.Iterator;

import app.packages.CommonUtils;
import app.ipc.message.handler.MessageCacheManager;
import app.resident.stats.ResidentStats;

public class MessageDispatcher {
    public static MessageDispatcher sInstance;

    public MessageCenter businessRegistry;
    /**
     * Set by ProcessManagerBase.onIpcServiceConnected; used as the target when a message has no
     * destination.
     */
    public ProcessManagerBase host;

    public MessageDispatcher() {
        businessRegistry = MessageCenter.getInstance();
    }

    public static synchronized MessageDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new MessageDispatcher();
        }

        return sInstance;
    }

    public void dispatch(Message2 message) {
        Iterator<ProcessBusinessReceiver> iterator;
        boolean customComponent = message.hasFilters();
        ProcessDescriptor destiny = message.getTo();

        // Oversized content is only counted as msg_err; dispatch still goes ahead.
        if (message.getContent().size() > 2048) {
            ResidentStats.flush("msg_err");
        }

        // A null destination means this process's host. A message for a host that is not in this
        // process is dropped silently.
        ProcessManagerBase target = destiny == null ? host : businessRegistry.hostOf(destiny);
        if (target == null) {
            return;
        }

        // For a resident host, non-business broadcast and alarm register or unregister messages go
        // to the shared MessageCacheManager handlers instead of the host's own receivers from
        // MessageCenter.
        if (target.resident && message.getType() != Message2.MESSAGE_TYPE_BUSINESS
                && (message.getId() == Message2.MESSAGE_REGISTER_BROADCAST
                || message.getId() == Message2.MESSAGE_UNREGISTER_BROADCAST
                || message.getId() == Message2.MESSAGE_REGISTER_ALARM
                || message.getId() == Message2.MESSAGE_UNREGISTER_ALARM)) {
            CommonUtils.flushInfoLog("process_dispatcher", "Dispatch resident service message");
            iterator = MessageCacheManager.getInstance().handlers.iterator();
        } else {
            CommonUtils.flushInfoLog("process_dispatcher", "Dispatch business message");
            iterator = businessRegistry.receiversOf(target).iterator();
        }

        int messageCateGory = message.getBusinessCategory();
        int type = message.getType();
        while (iterator.hasNext()) {
            ProcessBusinessReceiver receiver = iterator.next();
            // A business message reaches only receivers with the same category, so a category 3
            // message skips a receiver built with category 0.
            if (type == Message2.MESSAGE_TYPE_BUSINESS && receiver.getCategory() != messageCateGory) {
                continue;
            }

            // When the message lists filters, a receiver whose class is not among them is skipped.
            if (customComponent && !message.containFilter(receiver.getClass())) {
                continue;
            }

            // register reaches the host only the first time, so the host learns of a receiver
            // once, before its first onMessage.
            receiver.register();
            receiver.onMessage(message);
        }
    }
}
