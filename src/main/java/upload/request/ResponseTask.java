/*
 * Processes one upload reply and ends by passing a result to native through the request manager's
 * native pointer. The static DataWingsNative entry is used when NativeLoader.standIn is set;
 * otherwise the manager's own native method is called. When response bytes exist and the
 * environment is found, the reply is split into backtick-separated key=value pairs. For protocol
 * version 1, the body is Base64-decoded, optionally decrypted and gunzipped, then parsed as JSON.
 * It is saved to the match cache when its hit vid is newer. Any failed step skips straight to the
 * native callback.
 */
package upload.request;

import android.util.Base64;

import com.uc.datawings.DataWingsEnv;
import com.uc.datawings.match.MatcherHelper;
import com.uc.datawings.upload.RequestManager;

import app.packages.CommonUtils;
import app.wings.loader.NativeLoader;
import libdatawings.DataWingsNative;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到上报请求结果后，解析响应并将结果返回给 native
 */
public class ResponseTask implements Runnable {

    public final RequestManager requestManager;

    public final byte[] responseBytes;
    public final int requestId;
    public final int requestType;

    public ResponseTask(RequestManager requestManager, byte[] responseBytes, int requestId, int requestType) {
        this.requestManager = requestManager;
        this.responseBytes = responseBytes;
        this.requestId = requestId;
        this.requestType = requestType;
    }

    @Override
    public void run() {
        final String instanceName = requestManager.mDataWingsEnv.getInstanceName();
        // A local copy, so it can be replaced by the shortened retcode/retmsg form. A null value
        // here reaches native with length 0.
        byte[] responseBytes = this.responseBytes;

        if (responseBytes != null) {
            // 说明是服务器响应数据
            DataWingsEnv env = DataWingsEnv.getEnvInstance(instanceName);
            if (env != null) {
                // 尚未加载匹配缓存时，先加载本地缓存
                if (MatcherHelper.cacheVersion == -1) {
                    MatcherHelper.loadCache(env);
                }
                // Labelled block: every break parse skips the rest of the processing and goes
                // straight to the native callback.
                parse:
                {
                    String responseStr;
                    try {
                        responseStr = new String(responseBytes, "UTF-8");
                    } catch (Throwable ig) {
                        break parse;
                    }
                    String retCode = null, retMsg = null, protoVer = null;
                    String rspZip = null, rspEnc = null, body = null;
                    // Each pair is split on its first '=', so a value may itself contain '='.
                    // Pairs without '=' are skipped, and a repeated key keeps its last value.
                    // Example: "retcode=0`retmsg=ok`proto_ver=1" gives retCode "0", retMsg "ok"
                    // and protoVer "1".
                    String[] keyValGroup = responseStr.split("`");
                    String[] keyVal;
                    int initialPos;
                    String key, val;
                    for (String pair : keyValGroup) {
                        initialPos = pair.indexOf("=");
                        if (initialPos == -1) {
                            continue;
                        }
                        keyVal = new String[2];
                        keyVal[0] = pair.substring(0, initialPos);
                        keyVal[1] = pair.substring(initialPos + 1);
                        key = keyVal[0];
                        val = keyVal[1];
                        switch (key) {
                            case "retcode":
                                retCode = val;
                                break;
                            case "retmsg":
                                retMsg = val;
                                break;
                            case "proto_ver":
                                protoVer = val;
                                break;
                            case "rsp_zip":
                                rspZip = val;
                                break;
                            case "rsp_enc":
                                rspEnc = val;
                                break;
                            case "body":
                                body = val;
                                break;
                            default:
                                break;
                        }
                    }

                    try {
                        // From here on, native receives only these two fields, such as
                        // "retcode=0`retmsg=ok", and a missing key appears as the text null. This
                        // happens before the version checks, so a rejected body still reports
                        // them.
                        responseBytes = ("retcode=" + retCode + "`retmsg=" + retMsg).getBytes("UTF-8");
                    } catch (UnsupportedEncodingException ue) {
                    }
                    if (protoVer == null) {
                        // 异常 : 未返回协议版本
                        break parse;
                    }
                    // A non-numeric proto_ver leaves version at 0, which is rejected like any
                    // version other than 1.
                    int version = 0;
                    try {
                        version = Integer.valueOf(protoVer);
                    } catch (Throwable ignore) {
                    }
                    if (version != 1) {
                        break parse;
                    }
                    byte[] bodyBytes = null;
                    if (body != null) {
                        try { // base64 解码
                            // The body uses the URL-safe Base64 alphabet, and a decode error
                            // abandons the body.
                            bodyBytes = Base64.decode(body, Base64.URL_SAFE);
                        } catch (Throwable err) {
                            break parse;
                        }
                        DataWingsEnv.EnvBuilder.INetworkEncryptor encryptor = env.getNetworkEncryptor();
                        // Order matters: the body is decrypted first and decompressed afterwards.
                        if (rspEnc != null) { // 说明返回结果是加密后的
                            // Decryption runs only when the reply names the same encryption type
                            // as this environment's encryptor.
                            if (!rspEnc.equals(encryptor.getEncryptType())) {
                                // 解密算法不一致
                                break parse;
                            }
                            DataWingsEnv.EnvBuilder.EncryptStruct struct = encryptor.decrypt(bodyBytes);
                            if (struct == null) {
                                // 解密失败
                                break parse;
                            } else if (struct.retData == null || struct.retData.length == 0) {
                                // 解密后数据为空
                                break parse;
                            }
                            bodyBytes = struct.retData;
                        }
                        if (rspZip != null) { // 说明返回结果是压缩过的
                            // gzip is the only accepted compression; any other rsp_zip value
                            // abandons the body.
                            if (rspZip.equals("gzip")) {
                                bodyBytes = CommonUtils.gunzip(bodyBytes);
                            } else {
                                bodyBytes = null;
                            }
                            if (bodyBytes == null) {
                                // 不支持解压算法，或解压失败
                                break parse;
                            }
                        }
                    }
                    // bodyBytes is null here only when the reply had no body key.
                    if (bodyBytes != null) {
                        JSONObject bodyObj = null;
                        try { // 把业务数据解出来
                            bodyObj = new JSONObject(new String(bodyBytes, "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A body that is not valid JSON, or that lacks hit.vid, gives hitVer 0.
                        int hitVer = 0;
                        if (bodyObj != null) {
                            JSONObject hitObj = bodyObj.optJSONObject("hit");
                            if (hitObj != null) {
                                hitVer = hitObj.optInt("vid", 0);
                            }
                        }
                        // Only a strictly newer version is saved; for example, vid 5 against a
                        // cached 5 is ignored.
                        if (hitVer > MatcherHelper.cacheVersion) {
                            // 保存上报匹配结果到本地缓存
                            MatcherHelper.saveCache(env, bodyBytes, hitVer, version);
                        }
                    }
                }
            }
        }
        // 回调给 native，响应成功/失败
        if (NativeLoader.standIn) DataWingsNative.onResponse(requestManager.mPtrNativeReqManager, requestId, requestType,
                responseBytes, responseBytes == null ? 0 : responseBytes.length);
        else requestManager.onResponseNative(requestManager.mPtrNativeReqManager, requestId, requestType,
                responseBytes, responseBytes == null ? 0 : responseBytes.length);
    }
}
