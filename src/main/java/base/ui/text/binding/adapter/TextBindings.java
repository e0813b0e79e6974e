package base.ui.text.binding.adapter;

import com.uc.vidchat.common.widget.ReadMoreTextView;

/** Binding adapters for text views. */
public final class TextBindings {
    private TextBindings() {
    }

    /** Puts text in an expandable description, collapsed. */
    public static void expandableTextView(ReadMoreTextView view, String text) {
        view.setContent(text);
    }
}
