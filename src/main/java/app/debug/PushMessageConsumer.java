package app.debug;

import java.util.Map;

import io.reactivex.functions.Consumer;

/**
 * Sends the test push filled in through MapInputDialogEmitter. Numbers left empty take 1; the
 * end time is left empty.
 */
public final class PushMessageConsumer implements Consumer<Map<String, String>> {
    public final DebugViewModel viewModel;

    public PushMessageConsumer(DebugViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Map<String, String> params) {
        viewModel.sendPushNotification(params.get("url"), params.get("icon"), params.get("title"),
                params.get("content"), 1, 1, toInt(params.get("style")), 1, params.get("item_id"),
                toInt(params.get("show_occasion")), "", params.get("show_time"), params.get("show_delay"));
    }

    static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 1;
        }
    }
}
