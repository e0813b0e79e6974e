/*
 * Forwards push logging at five levels to LogInternal, passing null as the third argument each
 * time.
 */
package push.notify.support;

import com.uc.sdk.ulog.LogInternal;

import push.show.api.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class PushLogger implements Logger {

    @Override
    public void d(String tag, String msg) {
        // A null tag fails fast, the same in every level method.
        if (tag == null) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            throw null;
        }
        // A null message is replaced by an empty string, so the call still writes an entry instead
        // of failing; each of the five methods follows the same pattern.
        if (msg == null) {
            msg = "";
        }

        LogInternal.d(tag, msg, null);
    }

    @Override
    public void i(String tag, String msg) {
        if (tag == null) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            throw null;
        }
        if (msg == null) {
            msg = "";
        }

        LogInternal.i(tag, msg, null);
    }

    @Override
    public void w(String tag, String msg) {
        if (tag == null) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            throw null;
        }
        if (msg == null) {
            msg = "";
        }

        LogInternal.w(tag, msg, null);
    }

    @Override
    public void e(String tag, String msg) {
        if (tag == null) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            throw null;
        }
        if (msg == null) {
            msg = "";
        }

        LogInternal.e(tag, msg, null);
    }

    @Override
    public void v(String tag, String msg) {
        if (tag == null) {
            Intrinsics.checkNotNullParameter(tag, "tag");
            throw null;
        }
        if (msg == null) {
            msg = "";
        }

        LogInternal.v(tag, msg, null);
    }
}
