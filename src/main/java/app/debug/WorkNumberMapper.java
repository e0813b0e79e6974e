/*
 * Maps a work number to a send request. It stores the number as the view model's feed URL, then
 * sends the view model's debug info under an app-info title, addressed by that number. The object
 * returned is whatever sendMessage returns.
 */
package app.debug;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class WorkNumberMapper<T, R> implements Function<String, Object> {
    public final DebugViewModel viewModel;

    public WorkNumberMapper(DebugViewModel debugViewModel) {
        this.viewModel = debugViewModel;
    }

    @Override
    public final Object apply(String workNumber) {
        if (workNumber == null) {
            Intrinsics.checkNotNullParameter(workNumber, "workNumber");
            throw null;
        }
        this.viewModel.getFeedUrl().set(workNumber);
        return DingMessenger.sendMessage("vidchat App Info", this.viewModel.showDebugInfo(), workNumber);
    }
}
