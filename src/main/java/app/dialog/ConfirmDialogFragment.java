/*
 * Two-button confirmation dialog. The title argument fills messageText and the content argument
 * fills titleText, and each is hidden when empty. Button labels come from arguments only when
 * non-empty, otherwise the layout's text stays, and both buttons always stay visible. Clicks use
 * the base handling, which reports onConfirm or onCancel and then dismisses, with no result data.
 * The gravity field picks the bottom or center theme, and canceledOnTouchOutside is read at view
 * creation, so both must be set before showing.
 */
package app.dialog;

import com.uc.vidchat.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import app.ui.binding.ActionDialogBaseBinding;

public class ConfirmDialogFragment extends BaseDialogFragment<ActionDialogBaseBinding, Void> {
    public int gravity;
    public boolean canceledOnTouchOutside = true;

    public int getLayoutResource() {
        return R.layout.dialog_confirm;
    }

    public int getGravity() {
        return this.gravity;
    }

    public int getThemeResId() {
        if (Gravity.BOTTOM == this.gravity) {
            return R.style.BottomDialog;
        }
        return R.style.CenterDialog;
    }

    public boolean isCanceledOnTouchOutside() {
        return this.canceledOnTouchOutside;
    }

    public void bindView(View view, ActionDialogBaseBinding actionDialogBaseBinding,
                         Bundle bundle) {
        Bundle arguments = getArguments();
        // Without arguments the layout's own texts and visibility remain.
        if (arguments != null) {
            String title = arguments.getString("title");
            String content = arguments.getString("content");
            if (!TextUtils.isEmpty(content)) {
                actionDialogBaseBinding.titleText.setText(content);
                actionDialogBaseBinding.titleText.setVisibility(View.VISIBLE);
            } else {
                actionDialogBaseBinding.titleText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(title)) {
                actionDialogBaseBinding.messageText.setText(title);
                actionDialogBaseBinding.messageText.setVisibility(View.VISIBLE);
            } else {
                actionDialogBaseBinding.messageText.setVisibility(View.GONE);
            }

            String confirmText = arguments.getString("confirm_button_text");
            // This is the same cancel-label key that AllowDialogFragment reads.
            String cancelText = arguments.getString("concel_button_text");
            if (!TextUtils.isEmpty(confirmText)) {
                actionDialogBaseBinding.confirmButton.setText(confirmText);
            }

            if (!TextUtils.isEmpty(cancelText)) {
                actionDialogBaseBinding.cancelButton.setText(cancelText);
            }
        }
    }
}
