/*
 * Dialog with a title line, a content line and up to three actions (confirm, allow, cancel), all
 * driven by fragment arguments. Each text part is shown only when its argument is non-empty, and
 * its neighbouring divider follows the same rule, so absent parts leave no gap. Confirm and cancel
 * clicks go through the base class, while an allow click goes to onAllow. Gravity and
 * outside-touch settings are plain public fields read during creation, so they must be set before
 * the dialog is shown.
 */
package app.dialog;

import android.view.Gravity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.ui.binding.ActionDialogWideBaseBinding;

import com.uc.vidchat.R;

public class AllowDialogFragment extends BaseDialogFragment<ActionDialogWideBaseBinding, Void> {
    /**
     * The default 0 is not Gravity.BOTTOM, so an unset dialog gets the center theme and the base
     * class's 0.867 screen-width share. BOTTOM gives the bottom theme and the full screen width.
     */
    public int gravity;
    /**
     * Applied only to the content text, and only when that text is shown.
     */
    public int messageGravity;
    public boolean canceledOnTouchOutside = true;

    public int getLayoutResource() {
        return R.layout.dialog_allow;
    }

    public int getGravity() {
        return this.gravity;
    }

    public int getThemeResId() {
        // Gravity.BOTTOM selects the bottom theme, as in ConfirmDialogFragment.
        if (Gravity.BOTTOM == this.gravity) {
            return R.style.BottomDialog;
        }
        return R.style.CenterDialog;
    }

    public boolean isCanceledOnTouchOutside() {
        return this.canceledOnTouchOutside;
    }

    public void bindView(View view, ActionDialogWideBaseBinding actionDialogBaseBinding,
                         Bundle bundle) {
        Bundle arguments = getArguments();
        // Without arguments nothing is bound, and every view keeps the state the layout gives it.
        if (arguments != null) {
            // The title argument fills messageText and the content argument fills titleText, as in
            // ConfirmDialogFragment.
            String title = arguments.getString("title");
            String content = arguments.getString("content");
            String confirmText = arguments.getString("confirm_button_text");
            String cancelText = arguments.getString("concel_button_text");
            String allowText = arguments.getString("allow_button_text");
            // Bundle.getInt yields 0 for a missing key, and the check below applies a color only
            // for ids above 0, so leaving the argument out keeps the layout's color.
            int confirmColorId = arguments.getInt("key_confirm_color_id");

            if (!TextUtils.isEmpty(title)) {
                actionDialogBaseBinding.messageText.setText(title);
                actionDialogBaseBinding.messageText.setVisibility(View.VISIBLE);
            } else {
                actionDialogBaseBinding.messageText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(content)) {
                actionDialogBaseBinding.titleText.setText(content);
                actionDialogBaseBinding.titleText.setVisibility(View.VISIBLE);
                actionDialogBaseBinding.thirdDivider.setVisibility(View.VISIBLE);
                actionDialogBaseBinding.titleText.setGravity(this.messageGravity);
            } else {
                actionDialogBaseBinding.titleText.setVisibility(View.GONE);
                actionDialogBaseBinding.thirdDivider.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(confirmText)) {
                actionDialogBaseBinding.confirmButton.setText(confirmText);
                actionDialogBaseBinding.confirmButton.setVisibility(View.VISIBLE);
                if (confirmColorId > 0) {
                    actionDialogBaseBinding.confirmButton.setTextColor(getResources().getColor(confirmColorId));
                }
                actionDialogBaseBinding.secondDivider.setVisibility(View.VISIBLE);
            } else {
                actionDialogBaseBinding.confirmButton.setVisibility(View.GONE);
                actionDialogBaseBinding.secondDivider.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(allowText)) {
                actionDialogBaseBinding.actionText.setText(allowText);
                actionDialogBaseBinding.actionText.setVisibility(View.VISIBLE);
                actionDialogBaseBinding.firstDivider.setVisibility(View.VISIBLE);
            } else {
                actionDialogBaseBinding.actionText.setVisibility(View.GONE);
                actionDialogBaseBinding.firstDivider.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(cancelText)) {
                actionDialogBaseBinding.cancelButton.setText(cancelText);
                actionDialogBaseBinding.cancelButton.setVisibility(View.VISIBLE);
            } else {
                actionDialogBaseBinding.cancelButton.setVisibility(View.GONE);
            }
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // The first two tests rule out ok and cancel, so only the allow id takes this branch.
        // Every other id, ok and cancel included, is handled by the base class.
        if (id != R.id.text_ok && id != R.id.text_cancel && id == R.id.text_allow) {
            DialogListener dialogListener = this.mListener;
            // onAllow reaches only listeners that implement AllowDialogListener, but dismiss() runs
            // either way.
            if (dialogListener instanceof AllowDialogListener) {
                ((AllowDialogListener) dialogListener).onAllow();
            }
            dismiss();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Subclasses inherit empty onViewBound, onDismiss and onResult, and must still implement
     * onConfirm, onCancel and onAllow.
     */
    public abstract static class AllowDialogListenerAdapter extends DialogListenerAdapter<Void> implements AllowDialogListener {
    }

    public static interface AllowDialogListener extends DialogListener<Void> {
        void onAllow();
    }
}
