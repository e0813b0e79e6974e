/*
 * Receives the outcome of a logout: the Boolean value is unboxed and ignored, and errors are
 * passed on to SafeObserver.onError.
 */
package app.account.login.service;

import app.observer.SafeObserver;
import kotlin.jvm.internal.Intrinsics;

public final class LogoutObserver extends SafeObserver<Boolean> {
    @Override
    public final void onError(Throwable e) {
        if (e != null) {
            super.onError(e);
        } else {
            Intrinsics.checkNotNullParameter(null, "e");
            throw null;
        }
    }

    @Override
    public final void onNext(Boolean bool) {
        bool.booleanValue();
    }
}
