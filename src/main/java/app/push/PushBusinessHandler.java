/*
 * Acts as the push business receiver that CollapsedProcess attaches at creation. The constructor
 * derives the push channel type into the shared businessId, then chooses which UpsBizService to
 * add. onMessage handles three business ids. 1002 copies known configuration keys from the bundle
 * into AppPrefs, and the show limit also into PreferenceStore. 1004 forwards the whole bundle as a
 * 413 message to the collapsed process. 1003 turns a push payload into one or more sendPushMessage
 * calls.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uc.base.push.business.UpsBizService;

import app.process.collapsed.CollapsedProcess;
import app.process.prefs.PreferenceStore;
import app.prefs3.AppPrefs;
import push.notify.PushComponentFactory;
import app.packages.CommonUtils;
import app.core.data.cache.file.FileCache;
import app.ipc.message.Message2;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessManagerBase;
import push.notification.NotificationTextColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushBusinessHandler extends ProcessBusinessReceiver {

    public static final String TAG = "PushBusinessService";

    /**
     * Side effects: sets the global FileCache.mInstance cache in the app data dir and initializes
     * notification colors. Each construction also adds another UpsBizService to the collapsed
     * singleton.
     */
    public PushBusinessHandler(ProcessManagerBase process) {
        super(process);
        // A null context from getContext would throw here, so the process must already hold its
        // context when this receiver is built.
        Context applicationContext = getContext().getApplicationContext();
        String dataDir = applicationContext.getApplicationInfo().dataDir;
        FileCache.mInstance = new FileCache(dataDir);
        final Context context = CommonUtils.get();
        NotificationTextColors.init(context);

        CollapsedProcess collapsed = CollapsedProcess.getInstance();

        PushComponentFactory factory = new PushComponentFactory(context);

        // createChannel is called once, and only its pushType is kept. It goes into the static
        // businessId, which any other code reading that static will also see.
        app.util.CommonUtils.businessId = factory.createChannel().pushType;
        // A positive businessId (the channel's pushType) selects the constructor that takes it;
        // zero or negative uses the default one.
        if (app.util.CommonUtils.businessId > 0) {
            collapsed.addReceiver(new UpsBizService(collapsed, factory, app.util.CommonUtils.businessId));
        } else {
            collapsed.addReceiver(new UpsBizService(collapsed, factory));
        }
    }

    @Override
    public void onMessage(Message2 msg) {
        // Index for the JSON array loop in the 1003 case; it is used nowhere else.
        int i = 0;
        if (msg.getType() == Message2.MESSAGE_TYPE_BUSINESS) {
            switch (msg.getId()) {
                case 1002: {
                    Context aContext = CommonUtils.get();
                    Bundle bundle = msg.getContent();
                    Set<String> keys = bundle.keySet();
                    // A null or empty key set skips the loop. Either way, the arm ends at a break.
                    if (!(keys == null || keys.isEmpty())) {

                        Iterator itr = keys.iterator();
                        while (itr.hasNext()) {
                            String key = (String)itr.next();
                            // The true default applies only to push_switch, so a push_switch key
                            // holding no boolean stores true. The other switch keys use
                            // getBoolean(key), whose default is false.
                            boolean defaultValue = true;
                            // Intrinsics.areEqual is a null-safe equality test. Keys that match no
                            // branch are ignored, so unknown settings in the bundle are dropped.
                            if (Intrinsics.areEqual("push_switch", key)) {
                                AppPrefs.INSTANCE.putBoolean(aContext, key, bundle.getBoolean(key, defaultValue));
                            } else if (Intrinsics.areEqual("max_priority_switch", key)) {
                                AppPrefs.INSTANCE.putBoolean(aContext, key, bundle.getBoolean(key));
                            } else if (Intrinsics.areEqual("set_lang", key)) {
                                String value = bundle.getString(key);
                                // A missing or empty language leaves the saved value untouched.
                                if (!(value == null || value.length() == 0)) {
                                    AppPrefs.INSTANCE.putString(aContext, key, value);
                                }
                            } else if (Intrinsics.areEqual("push_show_limit", key)) {
                                // A non-negative limit is written twice: as notif_limit in
                                // PreferenceStore and under its own key in AppPrefs. For example,
                                // a limit of 10 lands in both places, while -1 is skipped.
                                int value = bundle.getInt(key);
                                if (value >= 0) {
                                    PreferenceStore.putInt(aContext, "notif_limit", value);
                                    AppPrefs.INSTANCE.putInt(aContext, key, value);
                                }
                            } else if (Intrinsics.areEqual("vibrate_interval", key)) {
                                int value = bundle.getInt(key);
                                if (value >= 0) {
                                    AppPrefs.INSTANCE.putInt(aContext, key, value);
                                }
                            } else if (Intrinsics.areEqual("upload_recv_logserver_switch", key)) {
                                AppPrefs.INSTANCE.putBoolean(aContext, key, bundle.getBoolean(key));
                            } else if (Intrinsics.areEqual("upload_show_logserver_switch", key)) {
                                AppPrefs.INSTANCE.putBoolean(aContext, key, bundle.getBoolean(key));
                            } else if (Intrinsics.areEqual("upload_clk_logserver_switch", key)) {
                                AppPrefs.INSTANCE.putBoolean(aContext, key, bundle.getBoolean(key));
                            } else if (Intrinsics.areEqual("upload_del_logserver_switch", key)) {
                                AppPrefs.INSTANCE.putBoolean(aContext, key, bundle.getBoolean(key));
                            } else if (Intrinsics.areEqual("ucid", key)) {
                                String value = bundle.getString(key);
                                if (!(value == null || value.length() == 0)) {
                                    AppPrefs.INSTANCE.putString(aContext, key, value);
                                }
                            } else if (Intrinsics.areEqual("push_notification_limit", key)) {
                                int value = bundle.getInt(key);
                                if (value >= 0) {
                                    AppPrefs.INSTANCE.putInt(aContext, key, value);
                                }
                            } else if (Intrinsics.areEqual("broadcast_trigger_interval", key)) {
                                // Both intervals are read with getLong, so they must be sent with
                                // putLong, as PushMainHandler does with defaults 30 and 15. A
                                // value stored under another type reads as 0. Negative values are
                                // not stored.
                                long value = bundle.getLong(key);
                                if (value >= 0L) {
                                    AppPrefs.INSTANCE.putLong(aContext, key, value);
                                }
                            } else if (Intrinsics.areEqual("poll_msg_interval", key)) {
                                long value = bundle.getLong(key);
                                if (value >= 0L) {
                                    AppPrefs.INSTANCE.putLong(aContext, key, value);
                                }
                            } else if (Intrinsics.areEqual("allow_show_fw_brand", key)) {
                                AppPrefs.INSTANCE.putBoolean(aContext, key, bundle.getBoolean(key));
                            }
                        }
                        break;
                    }
                }
                break;

                // Copies every key of the incoming bundle unchanged into business message 413 and
                // sends it to the collapsed process.
                case 1004: {
                    Bundle bundle = msg.getContent();
                    bundle.getString("tbMsgId");
                    bundle.getString("channel");
                    Message2 channelBizMsg = Message2.obtainBusinessMessage(
                        (short) 413,
                        null,
                        CollapsedProcess.getDescriptor());
                    channelBizMsg.getContent().putAll(bundle);
                    ProcessClient.getInstance().sendMessage(channelBizMsg);
                    break;
                }

                // Channel "pull" carries a JSON envelope that may hold several messages. Any other
                // channel forwards the single body with its id.
                case 1003: {
                    String id = msg.getContent().getString("id");
                    String msgContent = msg.getContent().getString("body");
                    String publish = msg.getContent().getString("channel");
                    if (Intrinsics.areEqual("pull", publish)) {
                        if (!(msgContent == null || msgContent.length() == 0)) {
                            List<String> bodies = new ArrayList<>();
                            JSONObject jsonObject = null;
                            try {
                                // A parse failure is printed and leaves jsonObject null, which
                                // results in no messages being sent.
                                jsonObject = new JSONObject(msgContent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSONArray mBodies = null;
                            // The data array is read only when stats is 0. optInt also returns 0
                            // for a missing stats field, so such an envelope is accepted. For
                            // example, {"stats":0,"data":["a","b"]} sends two messages, while
                            // {"stats":1,...} sends none.
                            if ((jsonObject != null) && (jsonObject.optInt("stats") == 0)) {
                                mBodies = jsonObject.optJSONArray("data");
                            }

                            if ((mBodies == null) || (mBodies.length() == 0)) {
                                bodies = null;
                            } else {
                                int length = mBodies.length();
                                while (i < length) {
                                    // optString turns each element into a string, so a nested JSON
                                    // object is sent as its JSON text.
                                    bodies.add(mBodies.optString(i));
                                    i++;
                                }
                            }

                            if (bodies != null) {
                                Iterator itr = bodies.iterator();
                                while (itr.hasNext()) {
                                    String body = (String)itr.next();
                                    // Pulled bodies are sent with a null id and channel "local",
                                    // not "pull".
                                    app.util.CommonUtils.sendPushMessage(null, body, "local", CollapsedProcess.getDescriptor());
                                }
                            }
                        }
                    } else if ((msgContent != null && msgContent.length() != 0) && !(publish == null || publish.length() == 0)) {
                        app.util.CommonUtils.sendPushMessage(id, msgContent, publish, CollapsedProcess.getDescriptor());
                    }
                    break;
                }
            }
        } else if (msg.getId() == Message2.MESSAGE_ON_RECEIVED_BROADCAST) {
            Intent tbUMipMsg = (Intent) msg.getContent().getParcelable("intent");
        }
    }
}
