/*
 * Holds app and device identifiers and builds a JSON object from them. It adds the OS type, plus
 * the OS version and brand read from Build.
 */
package app.attr.model;

import android.os.Build;

import app.packages.CommonUtils;

import org.json.JSONObject;

/**
 * 设备信息表
 */
public class DeviceInfo {
    public String packageName;   // 包名
    public String appVersion;    // 应用版本号
    public String androidId;     // 应用对应的androidId
    public String umidToken;     // 身份ID
    public String utdid;
    public String afId;          // AppsFlyer ID
    public String adid;          // 广告 ID
    public String appSubVersion; // 应用子版本号
    public String mac;
    public String imei;

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // Fields left null are dropped from the JSON, because put with a null value removes
            // the key.
            object.put("package_name", packageName);
            object.put("app_version", appVersion);
            object.put("androidid", androidId);
            object.put("umid_token", umidToken);
            object.put("utdid", utdid);
            object.put("afId", afId);
            object.put("adid", adid);
            object.put("app_sub_version", appSubVersion);
            object.put("mac", mac);
            object.put("imei", imei);
            object.put("os_type", "android");
            object.put("os_version", Build.VERSION.RELEASE);
            // The device_model key is filled from Build.BRAND, the brand, not from Build.MODEL.
            object.put("device_model", Build.BRAND);
        } catch (Exception e) {
            // A failure stops the remaining puts, and the partly filled object is still returned.
            CommonUtils.logWtf("Attr-1.2.8", "", e);
        }

        return object;
    }

}
