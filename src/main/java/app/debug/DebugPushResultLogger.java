/*
 * Toasts the outcome of a DebugPushResponse. Its first component, read through component1(), picks
 * the success text when true and the failure text otherwise. Callers share the stateless INSTANCE.
 */
package app.debug;

import com.uc.vidchat.business.debug.DebugPushResponse;

import app.base.toast.ToastUtil;
import io.reactivex.functions.Consumer;

public final class DebugPushResultLogger<T> implements Consumer<DebugPushResponse> {
    public static final DebugPushResultLogger INSTANCE = new DebugPushResultLogger<>();

    @Override
    public final void accept(DebugPushResponse debugPushResponse) {
        if (debugPushResponse.component1()) {
            ToastUtil.INSTANCE.show("send suscess");
        } else {
            ToastUtil.INSTANCE.show("send fail");
        }
    }
}
