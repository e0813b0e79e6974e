/*
 * Builds the AgooParams that the Agoo channel reads, taking the key, secret and tag from the
 * static fields and the app ttid from the device utdid. create throws a RuntimeException instead
 * of returning params that lack a key, secret or tag.
 */
package push.channel.shell;

import android.util.Log;

import cn.uc.com.pushchannel.agoo.AgooParams;

import app.packages.CommonUtils;


import push.channel.base.callback.TypeTag;

public final class AgooParamsFactory implements TypeTag<AgooParams> {

    /**
     * Non-final, so it can be reassigned before create runs; create reads whatever value the field
     * holds at that moment.
     */
    public static String appKey =
            "YOUR_AGOO_APP_KEY";
    public static String appTag =
            "vidchat@1.0.5.0006_inapprelease2";
    public static final String appSecret =
            "YOUR_AGOO_APP_SECRET";

    @Override
    public AgooParams create() {
        AgooParams.Builder paramsBuilder = AgooParams.newBuilder();
        paramsBuilder.setAppkey(appKey);
        paramsBuilder.setAppSecret(appSecret);
        paramsBuilder.setAppTag(appTag);
        String deviceId = app.util.CommonUtils.getUtdid(CommonUtils.get());
        Log.v("channel", "deviceId:"+deviceId);
        paramsBuilder.setAppTtid(deviceId);
        // The ttid is not part of this check, so an empty device id still yields params.
        if (CommonUtils.isEmpty(paramsBuilder.getAppkey()) || CommonUtils.isEmpty(paramsBuilder.getAppSecret())
                || CommonUtils.isEmpty(paramsBuilder.getAppTag())) {
            throw new RuntimeException("Please check AgooParams, someone is null or empty!");
        }
        return paramsBuilder.create();
    }
}
