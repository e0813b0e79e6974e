package r.b.a.b;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * Message status store: the last status of each message id.
 */
public class f_2 {
    public static final Map<String, String> statuses = new HashMap<>();

    public void a(Context context, h_2 reporter, Object extra) {
    }

    public void Wa(String msgId, String status) {
        synchronized (statuses) {
            statuses.put(msgId, status);
        }
    }
}
