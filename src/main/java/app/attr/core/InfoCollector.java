/*
 * Gathers device and attribution fields into a DeviceInfo and an AttrInfo and turns them into JSON
 * payloads. applyOptionalData fills both from an OptionalData bundle. The build methods then start
 * from DeviceInfo's JSON and add cached config values, merged AttrInfo fields or Build constants.
 * JSON failures are logged, and the partly filled object is still returned.
 */
package app.attr.core;

import android.os.Build;

import com.alvoro.attr.sdk.logic.bean.OptionalData;

import app.attr.AccountHelper;
import app.attr.model.AttrInfo;
import app.attr.model.DeviceInfo;
import app.packages.CommonUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class InfoCollector {

    public DeviceInfo optionalInfo = new DeviceInfo(); // 动态信息

    public AttrInfo staticInfo = new AttrInfo(); // 静态信息



    /**
     * A null argument changes nothing, and a null extMap leaves extJson as it was.
     */
    public void applyOptionalData(OptionalData data) {

        if (data != null) {
            optionalInfo.appSubVersion = data.appSubVersion;
            optionalInfo.imei = data.imei;
            optionalInfo.mac = data.mac;

            staticInfo.staticPid = data.staticPid;
            staticInfo.staticPub = data.staticPub;
            staticInfo.staticSubpub = data.staticSubpub;

            if (data.extMap != null) {

                if (data.extMap.containsKey("ch") && data.extMap.get("ch") != null) {
                    String ext =    data.extMap.get("ch").toString();
                    // The ch value is cut to its first 190 characters in the caller's own map
                    // before serialization, so a 250-character value is sent as 190.
                    if (ext != null && ext.length() > 190) {
                        // 如果超过长度，截断超出部分
                        data.extMap.put("ch", ext.substring(0, 190));
                    }
                }


                try {
                    // Every extMap entry, including the shortened ch, goes into one JSON string
                    // stored in extJson.
                    JSONObject object = new JSONObject(data.extMap);
                    staticInfo.extJson = object.toString();
                } catch (Exception e) {

                    CommonUtils.logWtf("Attr-1.2.8", "", e);
                }

            }

        }
    }


    /**
     * Starts from DeviceInfo's JSON, not AttrInfo's, and adds pub and subpub from the config
     * cache. It uses an empty string when a key is absent, and a cached value that is not a String
     * throws and is logged.
     */
    public JSONObject buildStaticInfo() {
        JSONObject object = optionalInfo.toJson();

        try {
            Object pub = AccountHelper.Holder.instance.configStore.cache.get("9aba7127268ef2f384fdc95498c7bb1a");
            object.put("pub", pub != null ? (String) pub : "");

            Object subpub = AccountHelper.Holder.instance.configStore.cache.get("62dfa805efe356cf3373efe51c6c09fb");
            object.put("subpub", subpub != null ? (String) subpub : "");

        } catch (Exception e) {

            CommonUtils.logWtf("Attr-1.2.8", "", e);
        }



        return object;
    }


    /**
     * Wraps an error code and its text, with the full merged info from buildAllInfo under
     * error_data.
     */
    public JSONObject buildError(String errorCode, String info) {
        JSONObject object = new JSONObject();
        try {

            object.put("error_code", errorCode);
            object.put("error_info", info);
            object.put("error_data", buildAllInfo());
        } catch (Exception e) {

            CommonUtils.logWtf("Attr-1.2.8", "", e);
        }
        return object;
    }


    /**
     * Reports only fixed android.os.Build fields and reads neither DeviceInfo nor AttrInfo.
     */
    public JSONObject buildDeviceInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("brand", Build.BRAND);
            object.put("board", Build.BOARD);
            object.put("device", Build.DEVICE);
            object.put("display", Build.DISPLAY);
            object.put("product", Build.PRODUCT);
            object.put("type", Build.TYPE);
        } catch (Exception e) {
            CommonUtils.logWtf("Attr-1.2.8", "", e);
        }

        return object;
    }


    /**
     * Copies every AttrInfo key onto DeviceInfo's JSON. On a duplicate key the AttrInfo value
     * wins, since put replaces the old value. A key that fails is logged and skipped, and the rest
     * are still copied.
     */
    public JSONObject buildAllInfo() {

        JSONObject object = optionalInfo.toJson();

        JSONObject jsonObj = staticInfo.toJson();
        Iterator<String> it = jsonObj.keys();

        while (it.hasNext()) {
            String key = it.next();

            try {
                object.put(key, jsonObj.opt(key));
            } catch (Exception e) {
                CommonUtils.logWtf("Attr-1.2.8", "", e);
            }
        }

        return object;
    }
}
