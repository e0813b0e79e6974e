package app.attribution;

import android.util.Log;

import com.alvoro.attr.sdk.AttrTracker;

import app.packages.CommonUtils;

import app.prefs2.AppPreferences;
import app.prefs2.AppPreferences.PreferenceAccessor;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards attribution SDK callbacks to the reporter with status "-1" for init failure, "0" for
 * attribution failure and "1" for success, all tagged with the channel given at construction.
 */
public final class AttrCallback implements AttrTracker.OnAttrListener {
    public final AttrReporter reporter;
    public final String channel;

    public AttrCallback(AttrReporter reporter, String channel) {
        this.reporter = reporter;
        this.channel = channel;
    }

    @Override
    public void onInitFail(String str) {
        // A null message throws instead of reporting.
        if (str != null) {
            this.reporter.reportAttribution("-1", this.channel, null, null);
            Log.d("SJTest", "onInitFail: " + str);
            return;
        }
        Intrinsics.checkNotNullParameter(null, "msg");
        throw null;
    }

    @Override
    public void onAttrFail(String str) {
        if (str != null) {
            Log.d("SJTest", "onAttrFail: " + str);
            this.reporter.reportAttribution("0", this.channel, null, null);
            return;
        }
        Intrinsics.checkNotNullParameter(null, "errorMsg");
        throw null;
    }

    @Override
    public void onAttrSuccess(String str, String str2, String str3) {
        if (str == null) {
            Intrinsics.checkNotNullParameter(str, "pub");
            throw null;
        } else if (str2 == null) {
            Intrinsics.checkNotNullParameter(str2, "subpub");
            throw null;
        } else if (str3 != null) {
            Log.d("SJTest", "onAttrSuccess");
            // An empty pub skips storing the channel value; the success report below is sent
            // either way.
            if (CommonUtils.isNotEmpty(str)) {
                String str4 = str;
                // The stored value is pub alone, or pub#subpub when subpub is non-empty: "fb" and
                // "ad1" give "fb#ad1".
                if (CommonUtils.isNotEmpty(str2)) {
                    str4 = str + '#' + str2;
                }
                PreferenceAccessor companion = AppPreferences.Companion;
                companion.putString("1b837a3e7ddd1b102d4173931866537f", str4);
                StringBuilder sb = new StringBuilder();
                sb.append("onAttrSuccess, pub: ");
                sb.append(str);
                sb.append(" subpub: ").append(str2).append(" attrType: ").append(str3);
                sb.append(" ch: ");
                sb.append(str4);
                sb.toString();
            }
            this.reporter.reportAttribution("1", this.channel, str, str2);
        } else {
            Intrinsics.checkNotNullParameter(null, "attrType");
            throw null;
        }
    }

    @Override
    public void onAttrFinish(String str) {
        // Only logs; no report is sent when attribution finishes.
        if (str != null) {
            Log.d("SJTest", "onAttrFinish: " + str);
            return;
        }
        Intrinsics.checkNotNullParameter(null, "msg");
        throw null;
    }
}
