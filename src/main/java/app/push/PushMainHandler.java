/*
 * Runs when the main process's event handler reports onHidden. It first sends the resident process
 * a 1002 message carrying the token upload URL. It then sends the collapsed process a 1002 message
 * with push limits, intervals and a brand flag read from dynamic config. Finally it triggers the
 * channel dispatcher with an empty bundle.
 */
package app.push;

import android.os.Build;
import android.os.Bundle;

import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.model.api.ServiceHost;

import app.config2.DynamicConfig;
import app.process.collapsed.CollapsedProcess;
import app.core.base.ProcessEventHandler;
import app.packages.CommonUtils;
import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.ipc.message.ProcessManagerBase;

import push.channel.monitor.ResidentProcess;

import push.channel.dispatch.ChannelDispatcher;

public final class PushMainHandler extends ProcessEventHandler {

    public static String TAG = "PushMainService";

    public PushMainHandler(ProcessManagerBase process) {
        super(process);
    }

    @Override
    public void onHidden() {
        LogInternal.d(TAG, "start finish push", null);
        // The URL is looked up under fcm_upload_url but sent under gcm_upload_url, the key that
        // ProcessMessageHandler's 1002 case stores.
        String cloudUrl = ServiceHost.Companion.get("fcm_upload_url", "https://push-token.example");
        Message2 msg = Message2.obtainBusinessMessage(
                (short) 1002,
                null,
                ResidentProcess.getDescriptor());

        Bundle bundle = new Bundle();
        bundle.putString("gcm_upload_url", cloudUrl);
        msg.setContent(bundle);
        ProcessClient.getInstance().sendMessage(msg);

        // Fallbacks apply when config holds no value: show limit 10, notification limit 5,
        // broadcast interval 30, poll interval 15 and an empty brand list.
        int showLimit = DynamicConfig.Companion.get("push_show_limit", 10);
        int notificationLimit = DynamicConfig.Companion.get("push_notification_limit", 5);
        long broadcastInterval = DynamicConfig.Companion.get("push_broadcast_trigger_interval", 30L);
        long pollInterval = DynamicConfig.Companion.get("push_poll_msg_interval", 15L);
        String allowShowFwBrand = DynamicConfig.Companion.get("push_allow_show_fw_brand", "");

        Message2 collapsedMsg = Message2.obtainBusinessMessage(
                (short) 1002,
                null,
                CollapsedProcess.getDescriptor());

        boolean allow = false;
        // allow becomes true only when the list is non-empty and contains the lowercased device
        // brand as a substring. For example, list "abc,def" with brand "Def" checks "def" and
        // matches; an empty list always leaves false.
        if (!CommonUtils.isEmpty(allowShowFwBrand)) {
            String brand = Build.BRAND;
            String currentBrand = brand.toLowerCase();
            if (allowShowFwBrand.contains(currentBrand)) {
                allow = true;
            }
        }

        // A fresh Bundle keeps the upload URL out of this message. Its keys match those read in
        // PushBusinessHandler's 1002 case, which skips negative values.
        bundle = new Bundle();
        bundle.putInt("push_show_limit", showLimit);
        bundle.putInt("push_notification_limit", notificationLimit);
        bundle.putLong("broadcast_trigger_interval", broadcastInterval);
        bundle.putLong("poll_msg_interval", pollInterval);
        bundle.putBoolean("allow_show_fw_brand", allow);

        collapsedMsg.setContent(bundle);
        ProcessClient.getInstance().sendMessage(collapsedMsg);

        getContext();
        ChannelDispatcher.dispatch(new Bundle());
    }
}
