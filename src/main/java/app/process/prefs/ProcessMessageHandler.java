/*
 * Receives business messages from other processes and acts on three ids. 6521 copies type, event
 * and firstAwake into a new 1001 message for the collapsed process, sends it and asks analytics to
 * upload at once. 6524 initializes the cipher codec with this receiver's context. 1002 saves the
 * upload URL and the push show limit into PreferenceStore.
 */
package app.process.prefs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.security2.SecureCipher;
import app.analytics.AnalyticsManager;
import app.process.collapsed.CollapsedProcess;
import push.notify.support.PreferenceStoreFactory;
import app.packages.CommonUtils;
import app.ipc.message.Message2;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessManagerBase;

public final class ProcessMessageHandler extends ProcessBusinessReceiver {

    public ProcessMessageHandler(ProcessManagerBase process) {
        super(process);
        // Building this handler replaces the global statsMarker, so the last handler
        // built wins.
        app.util.CommonUtils.statsMarker = new PreferenceStoreFactory();
    }

    @Override
    public void onMessage(Message2 msg) {
        // Only business messages reach the id switch; ids other than the three cases fall out with
        // no effect.
        if (msg.getType() == Message2.MESSAGE_TYPE_BUSINESS) {
            // Message type: business.
            switch (msg.getId()) {
                case 6521:
                    // Bundle getters return 0, null and false for absent keys, so a 6521 message
                    // missing fields still forwards those defaults.
                    int type = msg.getContent().getInt("type");
                    String event = msg.getContent().getString("event");
                    boolean isFirstAwake = msg.getContent().getBoolean("firstAwake");

                    Message2 processMessage = Message2.obtainBusinessMessage(
                            (short) 1001,
                            null,
                            CollapsedProcess.getDescriptor());

                    processMessage.getContent().putInt("type", type);
                    processMessage.getContent().putString("event", event);
                    processMessage.getContent().putBoolean("firstAwake", isFirstAwake);

                    ProcessClient.getInstance().sendMessage(processMessage);
                    AnalyticsManager.INSTANCE.uploadNow();
                    break;

                case 6524: {
                    Context context = getContext();
                    // A missing context fails at once with an exception, before the codec is
                    // touched.
                    if (context == null) {
                        throw new NullPointerException();
                    }
                    SecureCipher.Codec.init(context, null, CommonUtils.isReleaseBuild());
                    break;
                }

                case 1002: {
                    Context context = CommonUtils.get();
                    Bundle bundle = msg.getContent();
                    String url = bundle.getString("gcm_upload_url");
                    boolean empty = false;
                    // An absent or empty URL leaves the stored value unchanged instead of
                    // overwriting it.
                    if (url == null || url.length() == 0) {
                        empty = true;
                    }
                    if (!empty) {
                        PreferenceStore.putString(context, "gcm_upload_url", url);
                    }
                    // getInt returns 0 when the key is absent, so a message without a limit stores
                    // 0 under notif_limit. Only negatives are skipped: -1 is ignored, while 0 or
                    // 10 is stored.
                    int pushLimit = bundle.getInt("push_show_limit");
                    if (pushLimit >= 0) {
                        PreferenceStore.putInt(context, "notif_limit", pushLimit);
                    }
                }
            }
        } else if (msg.getId() == Message2.MESSAGE_ON_RECEIVED_BROADCAST) {
            Intent tbUMipMsg = (Intent) msg.getContent().getParcelable("intent");
        }
    }
}
