package r.b.a.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * Sends message reports; with no server, each report is kept in sent.
 */
public class h_2 {
    public static Context mContext;
    public static final List<r.b.a.a.b_2> sent = new ArrayList<>();

    public void b(r.b.a.a.b_2 report) {
        synchronized (sent) {
            sent.add(report);
        }
    }
}
