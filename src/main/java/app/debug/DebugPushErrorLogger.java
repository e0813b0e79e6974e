/*
 * Shows a fixed "send exception" toast for any Throwable it receives; the error's details are not
 * displayed. Callers share the stateless INSTANCE.
 */
package app.debug;

import app.base.toast.ToastUtil;
import io.reactivex.functions.Consumer;

public final class DebugPushErrorLogger<T> implements Consumer<Throwable> {
    public static final DebugPushErrorLogger INSTANCE = new DebugPushErrorLogger<>();

    @Override
    public final void accept(Throwable error) {
        ToastUtil.INSTANCE.show("send exception");
    }
}
