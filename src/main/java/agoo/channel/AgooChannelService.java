/*
 * Handles service events for the agoo push channel. Click and dismiss events arrive as IPC
 * messages and are reported to a statistics component, and lifecycle hooks re-register the
 * channel. Messages of type 65536 with id 6522 or 6523 are consumed here, and every other message
 * goes to BaseChannelService. onStart limits rebinds to one per hour using a stored timestamp, but
 * still rebinds when the marker file written by MainBindCallback is missing.
 */
package agoo.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import support.prefs.AppMonitor;
import app.ipc.message.Message2;
import app.ipc.message.ProcessManagerBase;
import util.text.StringFormatter;

import cn.uc.com.pushchannel.agoo.TaobaoRebindService;

import com.taobao.accs.utl.ALog;

import push.channel.base.BaseChannelService;

import java.io.File;

/**
 * Agoo channel service.
 */
public class AgooChannelService extends BaseChannelService {
    /**
     * The callback argument is ignored, and only the process manager reaches the base class.
     */
    public AgooChannelService(ProcessManagerBase processManagerBase, AgooCallbackBase agooCallbackBase) {
        super(processManagerBase);
    }

    @Override
    public void onMessage(Message2 message) {
        if (message.getType() == 65536) {
            short what = message.getId();
            // Id 6522 is a click: the message id is reported with code "8", once through the
            // builder submitted in finally and once through Wa.
            if (what == 6522) {
                String pushMessageId = message.getContent().getString("msg_id");

                Log.i("channel_agoo", "AGOOPushChannel" + ":onMessageClick");
                if (pushMessageId != null) {
                    Context context = getContext();
                    r.b.a.b.h_2 taobaoStatReporter = new r.b.a.b.h_2();
                    r.b.a.a.b_2 builderProxy = null;
                    try {
                        if (ALog.isPrintLog(ALog.Level.I)) {
                            ALog.i("TaobaoRegister", "clickMessage", "msgid", pushMessageId, "extData", "");
                        }
                        // pushMessageId is already non-null here, so this check catches only the
                        // empty string. Returning inside try still runs finally, but builderProxy
                        // is still null, so nothing is submitted.
                        if (TextUtils.isEmpty(pushMessageId)) {
                            ALog.d("TaobaoRegister", "messageId == null");
                            return;
                        }

                        // The context is stored statically on the reporter class before the report
                        // is built.
                        r.b.a.b.h_2.mContext = context;
                        f.s.a.a.a.l_2.getInstance();

                        builderProxy = new r.b.a.a.b_2();
                        builderProxy.ntd = pushMessageId;
                        builderProxy.otd = "";
                        builderProxy.qtd = "accs";
                        builderProxy.wtd = "8";

                        r.b.a.b.f_2 taobaoStatBase = new r.b.a.b.f_2();
                        taobaoStatBase.a(context, taobaoStatReporter, null);
                        taobaoStatBase.Wa(pushMessageId, "8");
                    } catch (Throwable e) {
                        ALog.e("TaobaoRegister", "clickMessage,error=" + e);
                    } finally {
                        // builderProxy is non-null only once the empty check has passed, so the
                        // report is still submitted when a later step throws.
                        if (builderProxy != null) {
                            taobaoStatReporter.b(builderProxy);
                        }
                    }
                }
                return;
            }
            // Id 6523 is a dismissal and follows the click path step for step, differing only in
            // code "9".
            if (what == 6523) {
                String pushMessageId = message.getContent().getString("msg_id");
                Log.i("channel_agoo", "AGOOPushChannel" + ":onMessageDelete");
                if (pushMessageId != null) {
                    Context context = getContext();
                    r.b.a.b.h_2 taobaoStatReporter = new r.b.a.b.h_2();
                    r.b.a.a.b_2 builderProxy = null;
                    try {
                        if (ALog.isPrintLog(ALog.Level.I)) {
                            ALog.i("TaobaoRegister", "dismissMessage", "msgid", pushMessageId, "extData", "");
                        }
                        if (TextUtils.isEmpty(pushMessageId)) {
                            ALog.d("TaobaoRegister", "messageId == null");
                            return;
                        }

                        r.b.a.b.h_2.mContext = context;
                        f.s.a.a.a.l_2.getInstance();
                        builderProxy = new r.b.a.a.b_2();
                        builderProxy.ntd = pushMessageId;
                        builderProxy.otd = "";
                        builderProxy.qtd = "accs";
                        builderProxy.wtd = "9";

                        r.b.a.b.f_2 taobaoStatBase = new r.b.a.b.f_2();
                        taobaoStatBase.a(context, taobaoStatReporter, null);
                        taobaoStatBase.Wa(pushMessageId, "9");
                    } catch (Throwable e) {

                        ALog.e("TaobaoRegister", "clickMessage,error=" + e);
                    } finally {
                        if (builderProxy != null) {
                            taobaoStatReporter.b(builderProxy);
                        }
                    }
                }

                return;
            }
        }
        // Any other type or id falls through to the base class.
        super.onMessage(message);
    }

    @Override
    public void onRelease(Context context, Bundle intent) {
        Log.i("channel_agoo", "AgooChannelService:refresh start");
        AgooChannel.mInstance.registerChannel(context);
        TaobaoRebindService.startRebind(context, new Intent("trigger_agoo_bind"));
    }

    @Override
    public void onPreInit(Context context, Bundle intent) {
        Log.i("channel_agoo", "AgooChannelService:refresh start");
        AgooChannel.mInstance.registerChannel(context);
    }

    @Override
    public void onStart(Context context, Bundle intent) {
        boolean pass;
        Log.i("channel_agoo", "AgooChannelService:refresh start");

        String REFRESH_KEY = "setting_channel_refresh_timestamp_agoo";
        long refreshTimestamp = AppMonitor.getLongSetting(getContext(), REFRESH_KEY);

        // Rebind at most once per hour unless the bind marker file is missing
        if (refreshTimestamp > 0 && (System.currentTimeMillis() - refreshTimestamp) <= 3600000) {
            // Example: a timestamp stored 1,800,000 ms ago is within 3,600,000, so pass is false.
            // A stored value of 0 or less, or a gap over one hour, sets pass.
            pass = false;
        } else {
            pass = true;
        }

        if (!pass) {
            // This is the same marker path that MainBindCallback creates after a successful alias
            // bind, so its absence means no bind has been recorded.
            String bindFilePath = StringFormatter.buildString(new StringBuilder(), AppMonitor.baseDir, "FCCBD7E9F979AAEE181ABE64A78727CE");
            File bindFile = new File(bindFilePath);
            boolean hasBindUser = bindFile.exists();
            Log.i("channel_agoo", "AgooChannelService:refresh main process, hasBindUser:" + hasBindUser);
            if (!hasBindUser) {
                TaobaoRebindService.startRebind(context, new Intent("trigger_agoo_bind"));
            }
        } else {
            Log.i("channel_agoo", "AgooChannelService:refresh main process, pass checkRefreshInterval");
            TaobaoRebindService.startRebind(context, new Intent("trigger_agoo_bind"));
            // The timestamp is written only on this branch, so the hour window counts from the
            // last unthrottled rebind.
            AppMonitor.putLongSetting(context, REFRESH_KEY, System.currentTimeMillis());
        }

        // Registration runs on every start, whatever the throttle decided.
        AgooChannel.mInstance.registerChannel(context);
        Log.i("channel_agoo", "AgooChannelService:refresh end");
    }
}
