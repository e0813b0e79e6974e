package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.ui.binding.ActionDialogWideBaseBinding;

import com.uc.vidchat.R;

/**
 * A dialog with an extra allow action. Its result type is Void and getResultData stays null, so
 * onResult never fires.
 */
public class AllowDialogFragment extends BaseDialogFragment<ActionDialogWideBaseBinding, Void> {
    public int gravity;
    public int messageGravity;
    public boolean canceledOnTouchOutside = true;

    public int getLayoutResource() {
        return 2131492945;
    }

    public int getGravity() {
        return this.gravity;
    }

    public int getThemeResId() {
        // 80 is Gravity.BOTTOM, which selects the bottom theme, as in ConfirmDialogFragment.
        if (80 == this.gravity) {
            return 2131951853;
        }
        return 2131951852;
    }

    public boolean isCanceledOnTouchOutside() {
        return this.canceledOnTouchOutside;
    }

    public void bindView(View view, ActionDialogWideBaseBinding actionDialogBaseBinding,
                         Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String string = arguments.getString("title");
            String string2 = arguments.getString("content");
            String string3 = arguments.getString("confirm_button_text");
            String string4 = arguments.getString("concel_button_text");
            String string5 = arguments.getString("allow_button_text");
            // getInt yields 0 for a missing key, and only values above 0 change the confirm text
            // color.
            int i = arguments.getInt("key_confirm_color_id");

            if (!TextUtils.isEmpty(string)) {
                actionDialogBaseBinding.messageText.setText(string);
                actionDialogBaseBinding.messageText.setVisibility(View.VISIBLE);
            } else {
                actionDialogBaseBinding.messageText.setVisibility(View.GONE);
            }

            // messageGravity is applied only when content is shown. Each divider follows the
            // visibility of the element it belongs to.
            if (!TextUtils.isEmpty(string2)) {
                actionDialogBaseBinding.titleText.setText(string2);
                actionDialogBaseBinding.titleText.setVisibility(View.VISIBLE);
                actionDialogBaseBinding.thirdDivider.setVisibility(View.VISIBLE);
                actionDialogBaseBinding.titleText.setGravity(this.messageGravity);
            } else {
                actionDialogBaseBinding.titleText.setVisibility(View.GONE);
                actionDialogBaseBinding.thirdDivider.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(string3)) {
                actionDialogBaseBinding.confirmButton.setText(string3);
                actionDialogBaseBinding.confirmButton.setVisibility(View.VISIBLE);
                if (i > 0) {
                    actionDialogBaseBinding.confirmButton.setTextColor(getResources().getColor((int) i));
                }
                actionDialogBaseBinding.secondDivider.setVisibility(View.VISIBLE);
            } else {
                actionDialogBaseBinding.confirmButton.setVisibility(View.GONE);
                actionDialogBaseBinding.secondDivider.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(string5)) {
                actionDialogBaseBinding.actionText.setText(string5);
                actionDialogBaseBinding.actionText.setVisibility(View.VISIBLE);
                actionDialogBaseBinding.firstDivider.setVisibility(View.VISIBLE);
            } else {
                actionDialogBaseBinding.actionText.setVisibility(View.GONE);
                actionDialogBaseBinding.firstDivider.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(string4)) {
                actionDialogBaseBinding.cancelButton.setText(string4);
                actionDialogBaseBinding.cancelButton.setVisibility(View.VISIBLE);
            } else {
                actionDialogBaseBinding.cancelButton.setVisibility(View.GONE);
            }
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // Only text_allow takes this path. All other ids, including ok and cancel, go to the base
        // handler.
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
     * onAllow, onConfirm and onCancel stay abstract for subclasses.
     */
    public abstract static class AllowDialogListenerAdapter extends DialogListenerAdapter<Void> implements AllowDialogListener {
    }

    public static interface AllowDialogListener extends DialogListener<Void> {
        void onAllow();
    }
}
