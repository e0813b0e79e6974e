package f.o.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * Listener of the device command service: a reply to an alias request sets the current alias and
 * tells the callback kept under the request id (in tt).
 */
public class b_2 {
    public static final State JJc = new State();

    public final Map<String, f.o.a.f_2> tt = new HashMap<>();

    public b_2(Context context) {
    }

    public void onResponse(String serviceId, String dataId, int errorCode, byte[] response) {
        f.o.a.f_2 callback = tt.remove(dataId);
        if (callback == null) {
            return;
        }
        if (errorCode == 200) {
            JJc.NJc = callback.KJc;
            callback.onSuccess();
        } else {
            callback.ya(String.valueOf(errorCode), "set alias failed");
        }
    }

    public static class State {
        /** The alias bound now. */
        public String NJc;
        /** The package whose app was bound. */
        public String bound;

        public boolean nf(String packageName) {
            return packageName != null && packageName.equals(bound);
        }
    }
}
