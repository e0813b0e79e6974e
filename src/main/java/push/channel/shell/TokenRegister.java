/*
 * Uploads a push token to the token server. registerToken builds a JSON payload of app, device,
 * channel, token and time fields, encrypts it to Base64 and POSTs it synchronously to the stored
 * upload URL plus tokenRegisterPath. sendAction wraps it as an ActionSender, always with channel
 * gcm. The result is OK only for a successful HTTP response; failed encryption, a missing response
 * and JSON or I/O exceptions all give FAIL.
 */
package push.channel.shell;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.net.http2.HttpClientHolder;
import app.packages.CommonUtils;
import app.process.prefs.PreferenceStore;
import app.security2.SecureCipher;


import push.channel.base.callback.ActionSender;

public final class TokenRegister implements ActionSender{

    public TokenRegister(Context mContext) {
        this.mContext = mContext;
    }

    public final Context mContext;

    public static final String tokenRegisterPath = "/tokenRegister?encryWay=wsg";

    @Override
    public void sendAction(String channelName, String actionName, Bundle args, ResultCallback response) {
        String token = args.getString("registrationId");
        long time= args.getLong("registeredTime");
        // Unlike ChannelActionDelegate, every actionName is treated the same way here.
        RegisterResult registerResult = registerToken(mContext, "gcm", token, time);
        if(registerResult== RegisterResult.OK){
            response.onSuccess("success");
        }else{
            response.onFailure(registerResult.ordinal(),"fail");

        }
    }

    /**
     * Blocks until the server answers, so callers must keep it off the Android main thread, where
     * network I/O is rejected.
     */
    public static final RegisterResult registerToken(Context context, String channel,String token,long time) {
        // The built-in host is used when the gcm_upload_url preference is unset; e.g. a host H
        // gives H/tokenRegister?encryWay=wsg.
        String uploadUrl = PreferenceStore.getString(context,"gcm_upload_url","https://tokenserver.example");
        String url = new StringBuilder(uploadUrl).append(tokenRegisterPath).toString();
        RegisterResult result = null;
        try {
            JSONObject json = new JSONObject();
            json.putOpt("ve","1.0.5.0006");
            json.putOpt("ds", app.util.CommonUtils.getUtdid(CommonUtils.get()));
            json.putOpt("sv","inapprelease2");
            json.putOpt("pf","252");
            json.putOpt("bi","355");
            // putOpt skips null values, so the empty string keeps the md key present when the
            // model is unknown.
            json.putOpt("md", Build.MODEL == null ? "" : Build.MODEL);
            json.putOpt("pc", channel);
            // Because putOpt skips nulls, a null token leaves tk out of the payload instead of
            // throwing.
            json.putOpt("tk", token);
            json.putOpt("tm", time);

            MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
            String jsonStr = json.toString();

            String encryptToBase64 = SecureCipher.Codec.encryptToBase64(jsonStr);

            // the body is sent encrypted; a failed encryption counts as FAIL
            if (encryptToBase64 != null) {
                RequestBody body = RequestBody.create(mediaType, encryptToBase64);
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.header("Content-Type", "gzip,wsg");
                requestBuilder.method("POST", body);
                Request request = requestBuilder.build();
                Call call = HttpClientHolder.getBodyClient().newCall(request);
                Response response = call.execute();
                if (response != null) {
                    result = response.isSuccessful() ? RegisterResult.OK : RegisterResult.FAIL ;
                    // Closed right after the status check to release the connection; the body is
                    // never read.
                    response.close();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return RegisterResult.FAIL;
        } catch (IOException e) {
            e.printStackTrace();
            return RegisterResult.FAIL;
        }

        // result stays null when encryption returns null or no response object comes back, and
        // both cases map to FAIL.
        return result == null ? RegisterResult.FAIL : result;
    }

    /**
     * Callers send ordinal() as the error code, so reordering these constants changes the codes
     * they report.
     */
    public enum RegisterResult {
        OK,
        FAIL,
        UNINITIALIZED
    }
}
