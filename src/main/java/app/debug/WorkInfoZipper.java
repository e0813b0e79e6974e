/*
 * Combines a work number and content into Pair(workNumber, content) and, on the way, stores the
 * work number in the view model's feedUrl field. A null for either argument throws.
 */
package app.debug;

import android.util.Pair;

import io.reactivex.functions.BiFunction;
import kotlin.jvm.internal.Intrinsics;

/**
 * 记录工号，并将工号和内容合并为 Pair
 */
public final class WorkInfoZipper<T1, T2, R> implements BiFunction<String, String, Pair<String, String>> {
    public final DebugViewModel viewModel;

    public WorkInfoZipper(DebugViewModel debugViewModel) {
        this.viewModel = debugViewModel;
    }

    @Override
    public Pair<String, String> apply(String workNumber, String content) {
        if (workNumber == null) {
            Intrinsics.checkNotNullParameter(workNumber, "workNumber");
            throw null;
        }if (content == null) {
            Intrinsics.checkNotNullParameter(content, "content");
            throw null;
        }
        // The field named feedUrl receives the work number before the pair is returned.
        viewModel.getFeedUrl().set(workNumber);
        return new Pair<>(workNumber, content);
    }
}
