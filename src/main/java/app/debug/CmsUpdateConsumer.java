package app.debug;

import app.base.toast.ToastUtil;
import io.reactivex.functions.Consumer;

/**
 * Tells how many CMS resources a forced reload brought in, or that it failed.
 */
public final class CmsUpdateConsumer implements Consumer<Integer> {
    public static final CmsUpdateConsumer INSTANCE = new CmsUpdateConsumer();

    @Override
    public void accept(Integer count) {
        // CmsManager.getResourceCount answers -1 when the reload failed.
        ToastUtil.INSTANCE.show(count < 0 ? "CMS update failed" : "CMS updated: " + count + " resources");
    }
}
