package app.debug;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class WorkNumberMapper<T, R> implements Function<String, Object> {
    public final DebugViewModel viewModel;

    public WorkNumberMapper(DebugViewModel debugViewModel) {
        this.viewModel = debugViewModel;
    }

    @Override
    public final Object apply(String str) {
        String str2 = str;
        // A null work number fails fast before any state changes.
        if (str2 == null) {
            Intrinsics.checkNotNullParameter(str, "workNumber");
            throw null;
        }
        this.viewModel.getFeedUrl().set(str2);
        // The send result becomes this mapper's output for the next stage in the chain.
        return DingMessenger.sendMessage("vidchat App Info", this.viewModel.showDebugInfo(), str2);
    }
}
