/*
 * Listener for the attribution tracker that forwards each outcome to AttrReporter under the
 * channel given at construction. An init failure is reported as "-1", an attribution failure as
 * "0", and a success as "1" together with the publisher values. Every callback writes a debug log,
 * and onAttrFinish does nothing else.
 */
package app.attribution;

import android.util.Log;

import com.alvoro.attr.sdk.AttrTracker;

import app.packages.CommonUtils;

import app.prefs2.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class AttrCallback implements AttrTracker.OnAttrListener {
    public final AttrReporter reporter;
    public final String channel;

    public AttrCallback(AttrReporter reporter, String channel) {
        this.reporter = reporter;
        this.channel = channel;
    }

    @Override
    public void onInitFail(String msg) {
        if (msg != null) {
            this.reporter.reportAttribution("-1", this.channel, null, null);
            Log.d("SJTest", "onInitFail: " + msg);
            return;
        }
        Intrinsics.checkNotNullParameter(null, "msg");
        throw null;
    }

    @Override
    public void onAttrFail(String errorMsg) {
        if (errorMsg != null) {
            Log.d("SJTest", "onAttrFail: " + errorMsg);
            this.reporter.reportAttribution("0", this.channel, null, null);
            return;
        }
        Intrinsics.checkNotNullParameter(null, "errorMsg");
        throw null;
    }

    @Override
    public void onAttrSuccess(String pub, String subpub, String attrType) {
        // All three arguments must be non-null, or the Kotlin null check throws before anything is
        // logged or stored.
        if (pub == null) {
            Intrinsics.checkNotNullParameter(pub, "pub");
            throw null;
        } else if (subpub == null) {
            Intrinsics.checkNotNullParameter(subpub, "subpub");
            throw null;
        } else if (attrType != null) {
            Log.d("SJTest", "onAttrSuccess");
            // A non-empty pub is stored as the channel, joined with subpub by '#' when that is
            // also non-empty: pub "a" with subpub "b" gives "a#b", and pub "a" with subpub ""
            // gives "a". An empty pub stores nothing.
            if (CommonUtils.isNotEmpty(pub)) {
                String storedChannel = pub;
                if (CommonUtils.isNotEmpty(subpub)) {
                    storedChannel = pub + '#' + subpub;
                }
                AppPreferences.Companion.putString("1b837a3e7ddd1b102d4173931866537f", storedChannel);
            }
            // The success report is sent even when pub is empty and nothing was stored.
            this.reporter.reportAttribution("1", this.channel, pub, subpub);
        } else {
            Intrinsics.checkNotNullParameter(null, "attrType");
            throw null;
        }
    }

    @Override
    public void onAttrFinish(String msg) {
        if (msg != null) {
            Log.d("SJTest", "onAttrFinish: " + msg);
            return;
        }
        Intrinsics.checkNotNullParameter(null, "msg");
        throw null;
    }
}
