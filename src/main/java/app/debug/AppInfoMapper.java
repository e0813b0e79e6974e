/*
 * Turns a Pair of (work number, message), as WorkInfoZipper builds it, into the result of
 * DingMessenger.sendMessage titled "vidchat App Info", with the message as the body and the work
 * number as the third argument.
 */
package app.debug;

import android.util.Pair;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class AppInfoMapper<T, R> implements Function {
    public static final AppInfoMapper INSTANCE = new AppInfoMapper<>();

    @Override
    public Object apply(Object obj) {
        Pair it = (Pair) obj;
        if (it != null) {
            Object second = it.second;
            Intrinsics.checkNotNullExpressionValue(second, "it.second");
            // Both elements must be non-null Strings, or the check or the cast throws.
            String message = (String) second;
            Object first = it.first;
            Intrinsics.checkNotNullExpressionValue(first, "it.first");
            return DingMessenger.sendMessage("vidchat App Info", message, (String) first);
        }
        // Only a null Pair reaches this line, and the check throws.
        Intrinsics.checkNotNullParameter(obj, "it");
        throw null;
    }
}
