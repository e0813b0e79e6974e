/*
 * Lets business receivers in other processes listen for broadcasts through one receiver in this
 * process. Register and unregister system messages go to the MessageCache base, and then actions
 * are added to or removed from filters, a map from "process$receiver" keys to the IntentFilter
 * collected for each key. A single BroadcastProxy is registered for the union of all actions and
 * is re-registered on every registration. For each arriving broadcast, each key whose filter has
 * the action is used to read a stored message from private SharedPreferences, and
 * MESSAGE_ON_RECEIVED_BROADCAST with the intent goes back to that sender.
 */
package app.ipc.message.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessManagerBase;
import app.packages.CommonUtils;
import app.resident.stats.ResidentStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>此类专门用于处理消息中广播相关的事件。</p>
 */
public class BroadcastMessageHandler extends MessageCache {
    /**
     * Keyed by buildKey. Each value holds the actions the sender receiver has registered and not
     * yet removed, and an entry is dropped once it has none. All access synchronizes on this map.
     */
    public final HashMap<String, IntentFilter> filters = new HashMap<>();
    /**
     * Created on the first registration and then kept. It is registered only while filters is
     * non-empty.
     */
    public BroadcastProxy rcvProxy;

    public BroadcastMessageHandler(ProcessManagerBase client, boolean async) {
        super(client, async);
    }

    @Override
    public boolean shouldCache(Message2 msg) {
        // Only broadcast register and unregister ids are candidates.
        switch (msg.getId()) {
            case Message2.MESSAGE_REGISTER_BROADCAST:
            case Message2.MESSAGE_UNREGISTER_BROADCAST:
                return true;
        }
        return false;
    }

    @Override
    public String getCacheKey(Message2 msg) {
        return buildKey(msg);
    }

    @Override
    public Message2 mergeMessage(Message2 oldMsg, Message2 curMsg) {
        Message2 result = null;
        switch (curMsg.getId()) {
            case Message2.MESSAGE_REGISTER_BROADCAST:
                if (oldMsg == null) {
                    //第一个，不处理
                    result = curMsg;
                } else {
                    // The new actions are added into the old message's filter in place, and the
                    // old message is kept, e.g. old [a,b] and new [b,c] give [a,b,c].
                    IntentFilter cf = (IntentFilter) curMsg.getContent().get("intent_filter");
                    IntentFilter of = (IntentFilter) oldMsg.getContent().get("intent_filter");
                    result = oldMsg;
                    of = mergeFilters(of, cf);
                    result.getContent().putParcelable("intent_filter", of);
                }
                break;
            case Message2.MESSAGE_UNREGISTER_BROADCAST:
                // An unregister with no earlier message leaves result null.
                if(oldMsg != null) {
                    IntentFilter cf = (IntentFilter) curMsg.getContent().get("intent_filter");
                    IntentFilter of = (IntentFilter) oldMsg.getContent().get("intent_filter");
                    result = oldMsg;
                    //从旧消息的filter中去掉本次注销的action，剩下的不为空就保留旧消息，否则丢弃。
                    //例如旧的action包括 [a,b,c,d]
                    //注销的action包括 [g,a,e,b,f,c]
                    //过滤后剩余的结果是 [d]
                    for (Iterator it = of.actionsIterator(); it.hasNext();) {
                        String action = (String) it.next();
                        if(cf.hasAction(action)) {
                            it.remove();
                        }
                    }

                    if(of.countActions() > 0) {
                        oldMsg.getContent().putParcelable("intent_filter", of);
                    } else {
                        result = null;
                    }
                }
                break;
        }

        return result;
    }

    @Override
    public void onMessage(Message2 message) {
        if (message.getType() != Message2.MESSAGE_TYPE_SYSTEM) {
            //当前关注的仅为系统消息类型
            return;
        }

        super.onMessage(message);

        switch (message.getId()) {
            case Message2.MESSAGE_REGISTER_BROADCAST:
                registerFilter(message);
                break;
            case Message2.MESSAGE_UNREGISTER_BROADCAST:
                unregisterFilter(message);
                break;
        }

    }

    /*---------------------广播处理相关内容---------------------*/

    /**
     * 注册广播，合并广播
     *
     * @param msg 包含intent_filter的注册消息
     */
    public final void registerFilter(Message2 msg) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        synchronized (filters) {
            String servKey = buildKey(msg);
            IntentFilter oldFilter = filters.get(servKey);
            IntentFilter curFilter = (IntentFilter) msg.getContent().getParcelable("intent_filter");

            // A missing filter, or one without actions, is refused before the map changes.
            if (curFilter == null || curFilter.countActions() <= 0) {
                CommonUtils.flushCrashLog("process_broadcast", "Register broadcast fail, not specify the filter");
                return;
            }

            // Read before the put: a non-empty map means the proxy is currently registered.
            boolean proxyRegistered = !filters.isEmpty();
            if (oldFilter == null) {
                CommonUtils.flushInfoLog("process_broadcast", "First register on: " + servKey);
                filters.put(servKey, curFilter);
            } else {
                // mergeFilters adds into the stored filter itself and returns that same object.
                IntentFilter merged = mergeFilters(oldFilter, curFilter);
                CommonUtils.flushInfoLog("process_broadcast", "Merged filter size = " + merged.countActions());
                filters.put(servKey, merged);
                curFilter = merged;
            }

            // When the map was empty, the proxy is either new or was already unregistered by
            // unregisterFilter, so it is not unregistered again.
            if (rcvProxy == null) {
                rcvProxy = new BroadcastProxy();
            } else if (proxyRegistered) {
                // The proxy is registered once, for every proxied action, so each broadcast reaches it once.
                context.unregisterReceiver(rcvProxy);
            }
            // A fresh filter gathers every key's actions, so one registration covers all keys.
            curFilter = new IntentFilter();
            for (IntentFilter filter : filters.values()) {
                mergeFilters(curFilter, filter);
            }
            // The proxied filters name system and other apps' broadcasts, so the receiver is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(rcvProxy, curFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(rcvProxy, curFilter);
            }
        }
    }

    /**
     * Mutates and returns oldFilter, skipping actions it already has. With a null oldFilter it
     * returns curFilter itself.
     */
    public final IntentFilter mergeFilters(IntentFilter oldFilter, IntentFilter curFilter) {
        if (oldFilter == null) {
            return curFilter;
        }

        for (Iterator it = curFilter.actionsIterator(); it.hasNext();) {
            String action = (String) it.next();
            if (!oldFilter.hasAction(action)) {
                oldFilter.addAction(action);
            }
        }

        return oldFilter;
    }

    public final void unregisterFilter(Message2 msg) {
        synchronized (filters) {
            String servKey = buildKey(msg);
            if (!filters.containsKey(servKey)) {
                CommonUtils.flushErrorLog("process_broadcast", "Not found record by this key, will not unregister: " + servKey);
                return;
            }

            IntentFilter curFilter = (IntentFilter) msg.getContent().getParcelable("intent_filter");
            IntentFilter oldFilter = filters.get(servKey);
            // Each action the message names is removed from the stored filter, and actions the
            // filter lacks are ignored.
            for (Iterator it = oldFilter.actionsIterator(); it.hasNext();) {
                String action = (String) it.next();
                if (curFilter.hasAction(action)) {
                    it.remove();
                }
            }

            if (oldFilter.countActions() <= 0) {
                filters.remove(servKey);
            }

            // The proxy is unregistered only when the last key goes. Otherwise it keeps its
            // earlier actions, and dispatchBroadcast returns early for any action that no key
            // still holds.
            if (filters.isEmpty()) {
                CommonUtils.flushInfoLog("process_broadcast", "No broadcast filter in the map, unregister the receiver");
                getContext().unregisterReceiver(rcvProxy);
            }
        }
    }

    public final void dispatchBroadcast(Intent intent) {
        ArrayList<String> servKeys = findKeysForAction(intent.getAction());
        // An action still on the proxy but held by no key ends here.
        if(servKeys.isEmpty()) {
            return;
        }

        CommonUtils.flushCrashLog("process_broadcast", "Broadcast come：" + intent.toString());

        Message2 message;
        for (String servKey : servKeys) {
            // Errors are handled per key. A ClassCastException skips only this key, while
            // NoClassDefFoundError clears the cache and is rethrown, which ends the loop.
            try {
                // The sender's message is stored as an encoded string under the key and rebuilt
                // with fromBundle. When the entry is missing, nothing is sent.
                SharedPreferences sp = getContext().getSharedPreferences("e3114413b665ecb0", Context.MODE_PRIVATE);
                String bs = sp.getString(servKey, null);
                message = bs == null ? null : Message2.fromBundle(CommonUtils.decodeBundle(bs));

                if (message != null && message.getFrom() != null && message.getFromBusinessService() != null) {
                    intent.getAction();
                    message.getFrom().getProcessClzName();
                    message.getFromBusinessService().getName();

                    ResidentStats.flush("broadcast_rcv");

                    CommonUtils.flushCrashLog("process_broadcast", "Notify " + message.getFrom().getProcessClzName());
                    // The reply goes from the stored message's target back to its sender, carrying
                    // the broadcast intent, with the sender receiver as filter.
                    Message2 outgoing = Message2.obtainSystemMessage(Message2.MESSAGE_ON_RECEIVED_BROADCAST, message.getTo(), message.getFrom());
                    outgoing.getContent().putParcelable("intent", intent);
                    outgoing.putServiceFilter(message.getFromBusinessService());
                    ProcessClient.getInstance().sendMessage(outgoing);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                clearCache();
                throw e;
            }
        }
    }

    public final ArrayList<String> findKeysForAction(String action) {
        if (filters == null) {
            return null;
        }

        ArrayList<String> keys;
        synchronized (filters) {
            // The list is built under the lock, so dispatchBroadcast can loop over it without
            // holding filters.
            keys = new ArrayList<>();
            for (Map.Entry<String, IntentFilter> filter : filters.entrySet()) {
                IntentFilter intentFilter = filter.getValue();
                if (intentFilter != null && intentFilter.hasAction(action)) {
                    keys.add(filter.getKey());
                }
            }
        }
        return keys;
    }

    public final String buildKey(Message2 msg) {
        // Null when the sender or the sender receiver is missing. Otherwise process class name P
        // and receiver class name R give "P$R".
        if (msg.getFrom() == null || msg.getFromBusinessService() == null) {
            return null;
        }
        return msg.getFrom().getProcessClzName() + "$" + msg.getFromBusinessService().getName();
    }

    private class BroadcastProxy extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchBroadcast(intent);
        }
    }
}
