package f.o.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * Builds the body of an alias request.
 */
public class a_2 {
    public static byte[] u(String appKey, String deviceId, String alias) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "setAlias");
            json.put("appKey", appKey);
            json.put("deviceId", deviceId);
            json.put("alias", alias);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
