// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter of the data-binding runtime
// (not served): sets a TextView's text only when it changed, and the text watcher through which a
// two-way binding hears the user's edits.
package androidx.databinding.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        if (text != null && text.toString().equals(oldText.toString())) {
            // same text: keeps the cursor and the selection
            return;
        }
        view.setText(text);
    }

    public interface BeforeTextChanged {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
    }

    public interface OnTextChanged {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface AfterTextChanged {
        void afterTextChanged(Editable s);
    }

    /** Hands each text change to the given callbacks; textAttrChanged hears every edit. */
    public static class TextChangeWatcher implements TextWatcher {
        private final BeforeTextChanged before;
        private final OnTextChanged on;
        private final InverseBindingListener textAttrChanged;
        private final AfterTextChanged after;

        public TextChangeWatcher(BeforeTextChanged before, OnTextChanged on,
                InverseBindingListener textAttrChanged, AfterTextChanged after) {
            this.before = before;
            this.on = on;
            this.textAttrChanged = textAttrChanged;
            this.after = after;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int afterCount) {
            if (before != null) {
                before.beforeTextChanged(s, start, count, afterCount);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int beforeCount, int count) {
            if (on != null) {
                on.onTextChanged(s, start, beforeCount, count);
            }
            if (textAttrChanged != null) {
                textAttrChanged.onChange();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (after != null) {
                after.afterTextChanged(s);
            }
        }
    }
}
