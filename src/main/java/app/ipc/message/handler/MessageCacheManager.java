/*
 * Singleton that rebuilds the resident message handlers and replays their cached registrations.
 * restore creates and registers a broadcast handler and an alarm handler, then marks the service
 * resident. It then decodes each cached entry and posts register messages back through the
 * handler's process. Broadcast entries are replayed before alarm entries.
 */
package app.ipc.message.handler;

import app.packages.CommonUtils;
import app.ipc.message.Message2;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessManagerBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class MessageCacheManager {
    public static MessageCacheManager sInstance;
    public ArrayList<ProcessBusinessReceiver> handlers;

    public static synchronized MessageCacheManager getInstance() {
        MessageCacheManager instance;
        synchronized (MessageCacheManager.class) {
            if (sInstance == null) {
                sInstance = new MessageCacheManager();
            }
            instance = sInstance;
        }
        return instance;
    }

    /**
     * Each call replaces the handler list. With needClearCache true, both constructors empty the
     * shared cache file before it is read, so nothing is replayed.
     */
    public void restore(ProcessManagerBase service, boolean needClearCache) {
        Message2 message;
        this.handlers = new ArrayList<>();
        BroadcastMessageHandler broadcastMessageHandler = new BroadcastMessageHandler(service, needClearCache);
        AlarmMessageHandler alarmMessageHandler = new AlarmMessageHandler(service, needClearCache);
        broadcastMessageHandler.register();
        alarmMessageHandler.register();
        this.handlers.add(broadcastMessageHandler);
        this.handlers.add(alarmMessageHandler);
        service.resident = true;
        // Both handlers read one shared file, so this map holds alarm entries too; the ID check
        // below keeps only broadcast registrations.
        Map<String, ?> cachedBroadcasts = broadcastMessageHandler.getCachedMessages();
        CommonUtils.flushCrashLog("process_broadcast", String.format(Locale.ENGLISH, "创建不间断广播服务，从持久层取出%d条缓存的注册消息", Integer.valueOf(cachedBroadcasts.size())));
        Iterator<? extends Map.Entry<String, ?>> broadcastIt = cachedBroadcasts.entrySet().iterator();
        while (true) {
            if (!broadcastIt.hasNext()) {
                break;
            }
            // A broken entry clears the whole cache and stops the replay
            try {
                // A non-string value fails the cast with ClassCastException, which is caught as a
                // RuntimeException below.
                message = Message2.fromBundle(CommonUtils.decodeBundle((String) broadcastIt.next().getValue()));
                if (message.getId() == Message2.MESSAGE_REGISTER_BROADCAST) {
                    CommonUtils.flushCrashLog("process_broadcast", "Handle cached message " + message.toString());
                    broadcastMessageHandler.processBase.postMessage(message);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                // This empties the file shared with the alarm handler. Because the alarm map is
                // read only afterwards, a broken broadcast entry also leaves no alarms to replay.
                broadcastMessageHandler.clearCache();
                break;
            }
        }
        Map<String, ?> cachedAlarms = alarmMessageHandler.getCachedMessages();
        Iterator<? extends Map.Entry<String, ?>> alarmIt = cachedAlarms.entrySet().iterator();
        CommonUtils.flushCrashLog("process_alarm", String.format(Locale.ENGLISH, "创建不间断闹钟服务，从持久层取出%d条缓存的注册消息", Integer.valueOf(cachedAlarms.size())));
        while (alarmIt.hasNext()) {
            try {
                message = Message2.fromBundle(CommonUtils.decodeBundle((String) alarmIt.next().getValue()));
                // Only alarm registrations are posted; broadcast entries in the same map are
                // skipped.
                if (message.getId() == Message2.MESSAGE_REGISTER_ALARM) {
                    alarmMessageHandler.processBase.postMessage(message);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                alarmMessageHandler.clearCache();
                break;
            }
        }
    }
}
