/*
 * Configures the ACCS push client and registers the device through one of two paths. The static
 * registerMain path registers with the supplied params, and on success a RegisterCallback binds
 * the unique id as an alias. The instance registerChannel path builds params from paramsHolder and
 * only logs the outcome. Both paths call initClient first, so the client is set up under the
 * "default" tag before registration uses that same tag. The service class drives registration
 * through the shared singleton mInstance.
 */
package agoo.channel;

import android.content.Context;
import android.util.Log;

import push.channel.shell.AgooParamsFactory;

import cn.uc.com.pushchannel.agoo.AgooParams;
import cn.uc.com.pushchannel.agoo.TaobaoIntentService;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.client.AdapterGlobalClientInfo;
import com.taobao.accs.client.GlobalConfig;
import com.taobao.accs.utl.ALog;

import push.channel.base.callback.TypeTag;

public class AgooChannel {
    /**
     * paramsHolder is never assigned in this class, so it must be set before registerChannel runs,
     * or the create() call throws NullPointerException.
     */
    public static final AgooChannel mInstance = new AgooChannel();

    public TaskExecutor taskExecutor;
    public TypeTag<AgooParams> paramsHolder;

    public static void registerMain(final Context context, final AgooParams params) {
        Log.i("channel_agoo", "registerAccsForMain, start");

        initClient(context, params);

        String appKey = params.getAppkey();
        String appSecret = params.getAppSecret();
        String ttid = params.getTtid();
        String uniqueId = params.getUniqueId();

        try {
            app.util.CommonUtils.registerAccs(context, "default", appKey, appSecret, ttid,
                    new RegisterCallback(uniqueId, context));
        } catch (AccsException e) {
            // Registration failure is rethrown unchecked, so the calling thread, such as a
            // StartRegisterTask, sees it and the end log is skipped.
            throw new RuntimeException(e);
        }

        Log.i("channel_agoo", "registerAccsForMain, end");
    }

    public static void initClient(Context context, AgooParams params) {
        Log.i("channel_agoo", "initAccsClient, start");

        ALog.setUseTlog(false);
        c.a.n.a_2.setUseTlog(false);

        AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
        builder.setAppKey(params.getAppkey())
                .setConfigEnv(0)
                .setTag("default")
                .setAppSecret(params.getAppSecret())
                .setInappHost("acs.push.example")
                .setChannelHost("jmacs.push.example")
                .setAutoCode("")
                .setKeepAlive(true);

        c.a.l.a.h_2.b_2.instance.fNa = false;

        try {
            ACCSClient.init(context, builder.build());
        } catch (AccsException e) {
            e.printStackTrace();
        }

        AdapterGlobalClientInfo.mAgooCustomServiceName = TaobaoIntentService.class.getName();
        GlobalConfig.enableCookie = false;

        Log.i("channel_agoo", "initAccsClient, end");
    }

    public void registerChannel(Context context) {
        Log.i("channel_agoo", "registerAccsForChannel, start");

        AgooParams params = (AgooParams) ((AgooParamsFactory) this.paramsHolder).create();

        initClient(context, params);

        String appKey = params.getAppkey();
        String appSecret = params.getAppSecret();
        String ttid = params.getTtid();

        try {
            app.util.CommonUtils.registerAccs(context, "default", appKey, appSecret, ttid,
                    new ChannelRegisterCallback(this));
        } catch (AccsException e) {
            // Unlike registerMain, a failure here is only printed, so it does not reach the
            // service lifecycle hooks that call this method.
            e.printStackTrace();
        }

        Log.i("channel_agoo", "registerAccsForChannel, end");
    }
}
