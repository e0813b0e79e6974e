/*
 * Single text-field dialog whose result is the field's text, so confirm passes a String to
 * onResult after onConfirm, even when that String is empty. Arguments may prefill the field and
 * set its hint; a missing or empty value leaves the layout's own.
 */
package app.dialog;

import com.uc.vidchat.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.ui.binding.InputDialogBaseBinding;

public class InputDialogFragment extends BaseDialogFragment<InputDialogBaseBinding, String> {
    public int getLayoutResource() {
        return R.layout.dialog_input;
    }

    @Override
    public String getResultData() {
        return ((InputDialogBaseBinding) binding).edit.getText().toString();
    }

    public void bindView(View view, InputDialogBaseBinding inputDialogBaseBinding, Bundle bundle) {
        String defaultText = null;
        if (getArguments() != null) {
            defaultText = getArguments().getString("default_text");
        }

        String hintText = null;
        if (getArguments() != null) {
            hintText = getArguments().getString("hint_text");
        }

        if (!TextUtils.isEmpty(defaultText)) {
            inputDialogBaseBinding.edit.setText(defaultText);
            // Places the cursor after the prefilled text, for example at position 5 for "hello".
            inputDialogBaseBinding.edit.setSelection(defaultText.length());
        }

        if (!TextUtils.isEmpty(hintText)) {
            inputDialogBaseBinding.edit.setHint(hintText);
        }
    }
}
