/*
 * Builds one JSON object of metadata entries through a lazily created singleton, and encode turns
 * it into Base64 text for VideoEffectProcessor's metadata writer. The constructor calls init,
 * which also resets the values map and the released flag. While released is true, put and
 * putInGroup drop every write.
 */
package com.garbeto.media.facade;

import android.util.Base64;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataBuilder {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile MetaDataBuilder instance;
    public JSONObject json;
    public Map<String, String> values;
    public boolean released;

    public static MetaDataBuilder getInstance() {
        if (instance == null) {
            synchronized (MetaDataBuilder.class) {
                // Checked again under the lock because another thread may have created the
                // instance after the first check.
                if (instance == null) {
                    instance = new MetaDataBuilder();
                }
            }
        }
        return instance;
    }

    public MetaDataBuilder() {
        init();
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        if (released) {
            return;
        }

        // A null key or value makes the call do nothing, so passing null never removes an existing
        // entry.
        if (key != null && value != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Log.e("MetaDataBuilder", Log.getStackTraceString(e));
            }
        }
    }

    public void putInGroup(String groupKey, String key, Object value) {
        if (released) {
            return;
        }

        if (key != null && value != null) {
            if (groupKey == null) {
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    Log.e("MetaDataBuilder", Log.getStackTraceString(e));
                }
                return;
            }

            // optJSONObject also returns null when the key holds a value that is not an object,
            // and that value is then replaced. For example, put("a", 1) followed by
            // putInGroup("a", "b", 2) leaves {"a":{"b":2}}.
            JSONObject group = json.optJSONObject(groupKey);
            if (group == null) {
                group = new JSONObject();
                try {
                    json.put(groupKey, group);
                } catch (JSONException e) {
                    Log.e("MetaDataBuilder", Log.getStackTraceString(e));
                }
            }

            // The group is already stored in json, so adding to it updates the tree without
            // putting it again.
            try {
                group.put(key, value);
            } catch (JSONException e) {
                Log.e("MetaDataBuilder", Log.getStackTraceString(e));
            }
        }
    }

    public void init() {
        json = new JSONObject();
        values = new HashMap<>();
        released = false;
    }

    public String encode() {
        String jsonString = json.toString();
        // Base64.DEFAULT wraps lines every 76 characters and ends the text with a newline.
        return Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT);
    }
}
