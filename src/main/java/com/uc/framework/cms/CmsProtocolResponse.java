/*
 * Carries a CMS protocol reply: an experiment id, an ETag and a map of named results kept as raw
 * Gson JsonElement values.
 */
package com.uc.framework.cms;

import android.util.ArrayMap;

import com.uc.base.annotation.KeepNotProguard;

import com.google.gson.JsonElement;

@KeepNotProguard
public class CmsProtocolResponse {
    /**
     * AB 实验 ID
     */
    public String ab_id;

    public String ETag;

    public ArrayMap<String, JsonElement> res_list;

    @Override
    public String toString() {
        // A null ab_id or ETag prints as the text null, but a null res_list prints as empty
        // quotes.
        return new StringBuilder()
                .append("CmsProtocolResponse{")
                .append("ab_id='")
                .append(ab_id)
                .append("',")
                .append("ETag='")
                .append(ETag)
                .append("',")
                .append("res_list='")
                .append(res_list != null ? res_list.toString() : "")
                .append('\'')
                .append('}')
                .toString();
    }
}
