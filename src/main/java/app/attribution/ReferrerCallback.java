/*
 * Install-referrer state listener that only writes debug logs. ok logs the state and the referrer
 * string, error logs the state, and disconnect logs a fixed line. A null ReferrerDetails passed to
 * ok throws from the Kotlin null check.
 */
package app.attribution;

import android.util.Log;

import com.android.installreferrer.api.ReferrerDetails;
import com.alvoro.attr.sdk.AttrTracker;

import kotlin.jvm.internal.Intrinsics;

public final class ReferrerCallback implements AttrTracker.GPInstallRefererStateListener {
    @Override
    public void ok(int state, ReferrerDetails referrerDetails) {
        if (referrerDetails != null) {
            Log.d("SJTest", "GPInstallRefererStateListener ok: " + state + ", refer:" + referrerDetails.getInstallReferrer());
            return;
        }
        Intrinsics.checkNotNullParameter(null, "referrerDetails");
        throw null;
    }

    @Override
    public void disconnect() {
        Log.d("SJTest", "disconnect.");
    }

    @Override
    public void error(int state) {
        Log.d("SJTest", "GPInstallRefererStateListener error: " + state);
    }
}
