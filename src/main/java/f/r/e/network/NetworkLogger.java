package f.r.e.network;

import com.uc.sdk.ulog.LogInternal;

import m.c.b.h_2;

public final class NetworkLogger implements p.b.a_2.b_2 {

    public final String TAG;

    public NetworkLogger() {
        this.TAG = "networklog";
    }

    @Override
    public void x(String str) {
        // A null message never reaches the log: h_2.Qg is given the parameter name and a
        // NullPointerException is thrown.
        if (str != null) {
            LogInternal.d(this.TAG, str, null);
        } else {
            h_2.Qg("message");
            throw null;
        }
    }
}
