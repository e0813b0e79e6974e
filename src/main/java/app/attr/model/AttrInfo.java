/*
 * Collects attribution strings and static publisher values, and serialises them into a JSON object
 * with snake_case keys.
 */
package app.attr.model;

import app.packages.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 归因信息表
 */
public class AttrInfo {
    public String activeDataMode;   // 当前激活状态

    /**
     * The attribution strings default to empty, so they appear in the JSON even when never set,
     * unlike the static fields, which start as null.
     */
    public String apkAttrInfo = "";
    public String gpAttrInfo = "";
    public String oldGpAttrInfo = "";
    public String afAttrInfo = "";
    public int staticPid;
    public String staticPub;
    public String staticSubpub;
    public String extJson;

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("active_data_mode", activeDataMode);
            object.put("apk_attr_info", apkAttrInfo);
            object.put("gp_attr_info", gpAttrInfo);
            object.put("old_gp_attr_info", oldGpAttrInfo);
            object.put("af_attr_info", afAttrInfo);

            // A pid of 0 is treated as unset and left out of the JSON.
            if (staticPid != 0) {
                object.put("static_pid", staticPid);
            }
            // Null strings are put as well; JSONObject.put with a null value removes the key, so
            // unset fields are simply absent.
            object.put("static_pub", staticPub);
            object.put("static_subpub", staticSubpub);
            object.put("ext_json", extJson);
        } catch (JSONException e) {
            CommonUtils.logWtf("Attr-1.2.8", "", e);
        }

        return object;
    }

    public void setAfAttrInfo(String attrInfo) {
        this.afAttrInfo = attrInfo;
    }

    public String getGpAttrInfo() {
        return gpAttrInfo;
    }

}
