/*
 * Click handler that navigates from a DebugFragment to the debug-info destination, passing text
 * under the "content" bundle key. The selector chosen at construction decides the text. Selector 1
 * sends the view model's feed info unchanged. Selector 0 takes the debug info, splits it on blank
 * lines and rejoins the pieces with single newlines. Any other selector fails on click, and both
 * branches require the owner to be a DebugFragment.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.uc.vidchat.R;
import com.uc.vidchat.business.debug.DebugFragment;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

public final class DebugClickListener implements View.OnClickListener {
    public final int selector;
    public final Object owner;

    public DebugClickListener(int selector, final Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        try {
            int i = this.selector;
            if (i != 0) {
                if (i != 1) {
                    // throw null raises a NullPointerException, so a bad selector fails only when
                    // clicked, not at construction.
                    throw null;
                }
                NavController navigator = Navigation.findNavController(view);
                Bundle bundle = new Bundle();
                bundle.putString("content", DebugFragment.getViewModel((DebugFragment) owner).getFeedInfo());
                navigator.navigate(R.id.action_debug_to_debug_info, bundle);
                return;
            }
            NavController navigator = Navigation.findNavController(view);
            Bundle bundle = new Bundle();
            String debugInfo = DebugFragment.getViewModel((DebugFragment) owner).showDebugInfo();
            int count = 0;
            if (debugInfo == null) {
                // A null debug string is rejected here, because the Kotlin check itself throws
                // before the throw null is reached.
                Intrinsics.checkNotNullParameter(debugInfo, "$this$replace");
                throw null;
            }
            // Example: "a\n\nb\n\nc" splits into a, b, c, and the loop below rebuilds it as
            // "a\nb\nc", collapsing each blank-line gap to one newline.
            Sequence<String> parts = StringsKt.splitToSequence(debugInfo, new String[]{"\n\n"}, false, 0);
            if (parts == null) {
                Intrinsics.checkNotNullParameter(parts, "$this$joinToString");
                throw null;
            }
            // Joins the parts line by line.
            StringBuilder builder = new StringBuilder();
            builder.append((CharSequence) "");
            for (Iterator iterator = parts.iterator(); iterator.hasNext();) {
                Object element = iterator.next();
                // count starts at 0, so the separator goes before every element except the first.
                if (++count > 1) {
                    builder.append((CharSequence) "\n");
                }
                StringsKt.appendElement(builder, element, null);
            }
            builder.append((CharSequence) "");
            String content = builder.toString();
            Intrinsics.checkNotNullExpressionValue(content, "joinTo(StringBuilder(), \u2026ed, transform).toString()");
            bundle.putString("content", content);
            navigator.navigate(R.id.action_debug_to_debug_info, bundle);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves onClick as it is, with no wrapping and no
            // throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
