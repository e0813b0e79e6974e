/*
 * One resource: its code, which names its cache file and relay, and its parsed JSON content.
 */
package app.cms;

import com.google.gson.JsonElement;

public class CmsResource {

    public String resCode;
    public JsonElement content;

    @Override
    public String toString() {
        return "CmsResource{"
                + "resCode='" + resCode + '\''
                + ",content='" + (content != null ? content.toString() : "") + '\''
                + '}';
    }
}
