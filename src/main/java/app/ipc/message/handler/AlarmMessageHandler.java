/*
 * Schedules AlarmManager alarms for business receivers in other processes and sends each firing
 * back to the sender as a system message. onMessage ignores non-system messages, passes the rest
 * to the MessageCache base, then registers or cancels an alarm. The first registration creates
 * both the receiver for the "resident.service.alarm" action and the alarmContents map. Each
 * alarm's PendingIntent carries a request code, and the requesting message is stored under that
 * code. When that broadcast arrives, AlarmReceiver looks up the code and answers the stored sender
 * with MESSAGE_ON_ALARM_COME.
 */
package app.ipc.message.handler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessManagerBase;
import app.packages.CommonUtils;
import app.resident.stats.ResidentStats;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟消息处理器
 *
 * <p>负责代为注册、注销闹钟，并在闹钟到来时把消息发回发起方。</p>
 */
public class AlarmMessageHandler extends MessageCache {
    /**
     * Keyed by the makeRequestCode value. An entry is added only after scheduling raised no error
     * and is removed on unregister. Until the first register this is null, and onMessage then
     * skips unregistering.
     */
    public SparseArray<Message2> alarmContents;  //以makeRequestCode生成的请求码做key
    /**
     * Non-null once the first register has run. It is created together with alarmContents, so a
     * non-null receiver means both exist.
     */
    public AlarmReceiver receiver;

    public AlarmMessageHandler(ProcessManagerBase client, boolean async) {
        super(client, async);
    }

    @Override
    public boolean shouldCache(Message2 message) {
        if(message.getId() != Message2.MESSAGE_REGISTER_ALARM && message.getId() != Message2.MESSAGE_UNREGISTER_ALARM) {
            return false;
        }

        return true;
    }

    // 合并策略：新的注册消息替换旧消息，注销消息则清除缓存
    @Override
    public Message2 mergeMessage(Message2 oldMsg, Message2 curMsg) {
        // Ids other than the two alarm ids leave the old message unchanged.
        switch (curMsg.getId()) {
            case Message2.MESSAGE_REGISTER_ALARM:
                return curMsg;
            case Message2.MESSAGE_UNREGISTER_ALARM:
                return null;
        }
        return oldMsg;
    }

    @Override
    public String getCacheKey(Message2 msg) {
        // The key is the sender process class name, "$", the sender receiver class name, and then
        // the signed short requestCode, e.g. "P$R" with code 7 gives "P$R7". It is null when any
        // part is missing.
        String process = msg.getFrom() == null ? null : msg.getFrom().getProcessClzName();
        String service = msg.getFromBusinessService() == null ? null : msg.getFromBusinessService().getName();
        String serviceKey = (process == null || service == null) ? null : process + "$" + service;

        AlarmParams params = (AlarmParams) msg.getContent().getSerializable("params");
        return (serviceKey == null || params == null) ? null : serviceKey + params.requestCode;
    }

    @Override
    public void onMessage(Message2 message) {
        if(message.getType() != Message2.MESSAGE_TYPE_SYSTEM) {
            //当前关注的仅为系统消息类型
            return;
        }

        super.onMessage(message);

        switch (message.getId()) {
            case Message2.MESSAGE_REGISTER_ALARM:
                if(message.getId() == Message2.MESSAGE_REGISTER_ALARM && message.getFrom() != null) {
                    doRegisterAlarm(message);
                }
                break;
            case Message2.MESSAGE_UNREGISTER_ALARM:
                if(message.getId() == Message2.MESSAGE_UNREGISTER_ALARM && alarmContents != null) {
                    doUnregisterAlarm(message);
                }
                break;
        }
    }

    public final int makeRequestCode(Message2 msg) {
        AlarmParams params = (AlarmParams) msg.getContent().getSerializable("params");
        // The sender's process id fills the upper 16 bits and the params code fills the lower 16,
        // so equal codes from different processes do not collide. Example: id 3 with requestCode 7
        // gives 3 << 16 | 7 = 196615, and a requestCode of -1 contributes 0xFFFF. The result is -1
        // when params or the sender is missing, and callers treat any negative value as failure.
        return (params == null || msg.getFrom() == null) ? -1 : msg.getFrom().getId() << 16 | (params.requestCode & 0xFFFF);
    }

    /**
     * 真正注册闹钟的逻辑
     *
     * @param msg 包含AlarmParams的消息，启动后这个消息会被缓存。
     */
    private void doRegisterAlarm(Message2 msg) {
        String errMsg = null;
        // The receiver and the map are created in the same step, so later code can rely on both
        // existing.
        if(receiver == null) {
            receiver = new AlarmReceiver();
            alarmContents = new SparseArray<>();
            IntentFilter filter = new IntentFilter("resident.service.alarm");
            // From Android 13 the export flag must be passed. Not exported is enough here, because
            // buildPendingIntent addresses the intent to this app's own package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(receiver, filter);
            }
        }

        AlarmParams params = (AlarmParams) msg.getContent().getSerializable("params");
        if(params == null) {
            errMsg = "Alarm param is null, register alarm failed";
        } else {
            long time = params.triggerTime;
            int requestCode = makeRequestCode(msg);
            // Rejects the -1 from makeRequestCode, and also any code made negative by a process id
            // of 0x8000 or more.
            if(requestCode < 0) {
                errMsg = "fail to generate alarm request code, " + requestCode;
            } else {
                //根据请求注册一个alarm并放到列表里
                PendingIntent pendingIntent = buildPendingIntent(requestCode);
                CommonUtils.flushCrashLog("process_alarm", "Do register alarm: " + params.toString());

                AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                if(am == null) {
                    errMsg = "Can't get AlarmManger, alarm register failed";
                } else {
                    // Cancelling an alarm that uses an equal PendingIntent first makes a repeat
                    // registration with the same code replace the earlier alarm.
                    am.cancel(pendingIntent);  //取消相同requestCode的

                    try {
                        // Each method maps to one AlarmManager call. METHOD_SET_WINDOW uses
                        // windowStart and windowLength instead of triggerTime, and the repeat
                        // methods add repeatInterval. Both idle variants fall back to set below
                        // Android 6, where the allow-while-idle calls do not exist.
                        switch (params.method) {
                            case AlarmParams.METHOD_SET:
                                am.set(params.type, params.triggerTime, pendingIntent);
                                break;

                            case AlarmParams.METHOD_SET_IDLE:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    am.setAndAllowWhileIdle(params.type, params.triggerTime, pendingIntent);
                                } else {
                                    am.set(params.type, params.triggerTime, pendingIntent);
                                }
                                break;

                            case AlarmParams.METHOD_SET_INEXACT_REPEAT:
                                am.setInexactRepeating(params.type, params.triggerTime, params.repeatInterval, pendingIntent);
                                break;

                            case AlarmParams.METHOD_SET_REPEAT:
                                am.setRepeating(params.type, params.triggerTime, params.repeatInterval, pendingIntent);
                                break;

                            case AlarmParams.METHOD_SET_WINDOW:
                                am.setWindow(params.type, params.windowStart, params.windowLength, pendingIntent);
                                break;

                            case AlarmParams.METHOD_SET_EXACT:
                                am.setExact(params.type, time, pendingIntent);
                                break;

                            case AlarmParams.METHOD_SET_EXACT_IDLE:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    am.setExactAndAllowWhileIdle(params.type, time, pendingIntent);
                                } else {
                                    am.set(params.type, params.triggerTime, pendingIntent);
                                }
                                break;

                            // An unknown method, including the -1 default of AlarmParams, is only
                            // logged here and does not set errMsg.
                            default:
                                CommonUtils.flushErrorLog("process_alarm", "error register method");
                                break;
                        }
                    } catch (Exception e) {
                        // Any exception from scheduling becomes errMsg, so that message is not
                        // stored.
                        e.printStackTrace();
                        errMsg = "Alarm register failed, " + e;
                    }

                    if (errMsg == null) {
                        // Stored under the same code that the PendingIntent carries as req_code,
                        // which is how AlarmReceiver finds it.
                        alarmContents.put(requestCode, msg);
                        CommonUtils.flushCrashLog("process_alarm", "doRegisterAlarm: registered alarm count = " + alarmContents.size());
                    }

                }
            }
        }

        if(errMsg != null) {
            CommonUtils.flushErrorLog("process_alarm", errMsg);
        }
    }

    /**
     * 取消注册的闹钟处理逻辑。
     * @param msg 包含AlarmParams的消息。
     */
    private void doUnregisterAlarm(Message2 msg) {
        String errMsg = null;
        // The code is rebuilt from the unregister message, so that message must carry the same
        // sender and params requestCode as the register message.
        int requestCode = makeRequestCode(msg);
        if(requestCode < 0) {
            errMsg = "Fail to unregister alarm from " + msg.toString();
        } else {
            AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            if(am == null) {
                errMsg = "Can't get AlarmManger, Alarm unregister failed";
            } else {
                // Building the PendingIntent from the same code gives one equal to the registered
                // one, so cancel matches it.
                PendingIntent pendingIntent = buildPendingIntent(requestCode);
                am.cancel(pendingIntent);

                CommonUtils.flushCrashLog("process_alarm", "Alarm removed: " + msg.toString());
                // alarmContents is non-null here, because onMessage calls this method only after a
                // registration has created the map.
                alarmContents.remove(requestCode);
            }
        }

        if(errMsg != null) {
            CommonUtils.flushErrorLog("process_alarm", errMsg);
        }
    }

    /**
     * The code serves as both the PendingIntent request code and the req_code extra. Extras do not
     * make PendingIntents distinct, so the request code is what keeps alarms apart. FLAG_IMMUTABLE
     * is added from Android 6, where it exists.
     */
    public final PendingIntent buildPendingIntent(int requestCode) {
        Intent intent = new Intent("resident.service.alarm");
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("req_code", requestCode);
        return PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    public static class AlarmParams implements Serializable {
        public static final long serialVersionUID = 3225913683172076360L;

        public static final int METHOD_SET = 0;
        public static final int METHOD_SET_IDLE = 1;
        public static final int METHOD_SET_REPEAT = 2;
        public static final int METHOD_SET_INEXACT_REPEAT = 3;
        public static final int METHOD_SET_WINDOW = 4;
        public static final int METHOD_SET_EXACT = 5;
        public static final int METHOD_SET_EXACT_IDLE = 6;

        /**
         * -1 matches no case, so it reaches the default branch of doRegisterAlarm.
         */
        public int method = -1;
        public int type;
        public long repeatInterval;
        public long triggerTime;
        public long windowLength;
        public long windowStart;
        /**
         * makeRequestCode keeps only the low 16 bits of this value.
         */
        public short requestCode;

        public boolean fromJsonString(String json) {
            if(json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt and optLong return 0 for absent keys, so JSON without "method"
                    // schedules with METHOD_SET. Only the JSONObject constructor can throw, so on
                    // false no field has changed.
                    method = jsonObject.optInt("method");
                    type = jsonObject.optInt("type");
                    triggerTime = jsonObject.optLong("triggerTime");
                    repeatInterval = jsonObject.optLong("repeatInterval");
                    windowStart = jsonObject.optLong("windowStart");
                    windowLength = jsonObject.optLong("windowLength");
                    // The value is narrowed to short, e.g. 70000 becomes 4464.
                    requestCode = (short) jsonObject.optInt("requestCode");
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }


        /**
         * Writes the same keys that fromJsonString reads, so the two round-trip.
         */
        public String toJsonString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method", method);
                jsonObject.put("type", type);
                jsonObject.put("triggerTime", triggerTime);
                jsonObject.put("repeatInterval", repeatInterval);
                jsonObject.put("requestCode", requestCode);
                jsonObject.put("windowStart", windowStart);
                jsonObject.put("windowLength", windowLength);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        @Override
        public String toString() {
            return toJsonString();
        }
    }

    private class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the extra is absent, and such broadcasts are ignored.
            int requestCode = intent.getIntExtra("req_code", -1);
            CommonUtils.flushCrashLog("process_alarm", "Alarm come, request code = " + requestCode);

            Message2 message = null;
            if(requestCode >= 0) {
                // There is no entry after an unregister or when no message was stored for this
                // code, and then nothing is sent.
                message = alarmContents.get(requestCode);
            } else {
                return;
            }

            if (message != null && message.getFrom() != null && message.getFromBusinessService() != null) {
                // The reply swaps the stored descriptors, so it goes from the stored target back
                // to the original sender. It carries the original params and any extras bundle.
                Message2 outgoing = Message2.obtainSystemMessage(Message2.MESSAGE_ON_ALARM_COME, message.getTo(), message.getFrom());
                outgoing.getContent().putSerializable("params", message.getContent().getSerializable("params"));

                final Bundle extras = message.getContent().getBundle("extras");
                if(extras != null) {
                    outgoing.getContent().putBundle("extras", extras);
                }

                // The originating receiver's class name becomes the reply's only service filter.
                outgoing.putServiceFilter(message.getFromBusinessService());
                ProcessClient.getInstance().sendMessage(outgoing);

                outgoing.getTo().getProcessClzName();
                message.getFromBusinessService().getName();
                ResidentStats.flush("alarm_rcv");
            }
        }
    }
}
