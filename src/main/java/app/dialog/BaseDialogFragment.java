/*
 * Base for data-bound dialogs, where T is the generated binding type and V is the result type
 * handed to the listener on confirm. Creation runs the hooks in order: onCreate applies
 * getThemeResId and isCancelableDialog, onCreateView inflates getLayoutResource and applies
 * isCanceledOnTouchOutside and getGravity, onViewCreated calls bindView and then onViewBound, and
 * onStart sizes the window. The view creation methods are final, so subclasses change behaviour
 * only through these hooks. One DialogListener receives every event, and a null listener silences
 * them all.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.display.DensityUtils;

import com.uc.vidchat.R;

public abstract class BaseDialogFragment<T extends ViewDataBinding, V> extends DialogFragment
        implements View.OnClickListener {
    /**
     * Set from onCreateView until onDismiss, so bindView and getResultData overrides may use it
     * only while the dialog is showing.
     */
    public T binding;

    public DialogListener<V> mListener;

    /**
     * The tag is the runtime class's simple name, for example ConfirmDialogFragment.
     */
    public void show(FragmentManager fragmentManager) {
        String simpleName = getClass().getSimpleName();
        show(fragmentManager, simpleName);
    }

    public boolean isCancelableDialog() {
        return true;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        DialogListener<V> dialogListener = this.mListener;
        if (dialogListener != null) {
            dialogListener.onDismiss();
        }

        // The binding is cleared only after the listener runs, so onDismiss handlers can still
        // read it.
        this.binding = null;
    }

    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            // The width is fixed and the height follows the content.
            window.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public abstract void bindView(View view, T binding, Bundle bundle);

    /**
     * Bottom dialogs span the screen, while others take 86.7%, truncated. For example, a 1080 px
     * wide screen gives (int) 936.36, which is 936.
     */
    public int getDialogWidth() {
        if (Gravity.BOTTOM == getGravity()) {
            return DensityUtils.getScreenWidth();
        }
        return (int) (DensityUtils.getScreenWidth() * 0.867);
    }

    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * Reached when the dialog itself is cancelled, such as by a back press or an outside touch.
     * The cancel button reaches the listener through notifyCancel instead.
     */
    public void onCancel(DialogInterface dialogInterface) {
        DialogListener<V> dialogListener = this.mListener;
        if (dialogListener != null) {
            dialogListener.onCancel();
        }
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public int getThemeResId() {
        return R.style.CenterDialog;
    }

    public abstract int getLayoutResource();

    public void onClick(View view) {
        int id = view.getId();
        // Confirm calls onConfirm, then onResult only if getResultData is non-null, then
        // dismiss(). Cancel notifies the listener first. Any other id is ignored.
        if (id != R.id.text_cancel) {
            if (id == R.id.text_ok) {
                DialogListener confirmListener = this.mListener;
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }

                V resultData = getResultData();
                if (resultData != null) {
                    DialogListener<V> resultListener = this.mListener;
                    if (resultListener != null) {
                        resultListener.onResult(resultData);
                    }
                }

                dismiss();
            }
        } else {
            notifyCancel();
            dismiss();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int themeResId = getThemeResId();
        // A non-zero theme from getThemeResId replaces the default theme. Zero keeps it.
        setStyle(0, themeResId);

        boolean isCancelableDialog = isCancelableDialog();
        setCancelable(isCancelableDialog);
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = DataBindingUtil.inflate(layoutInflater, getLayoutResource(), viewGroup, false);
        // Makes this fragment available to the inflated layout as a binding variable.
        this.binding.setVariable(11, this);
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        getDialog().getWindow().setGravity(getGravity());
        return this.binding.getRoot();
    }

    public final void onViewCreated(View view, Bundle bundle) {
        bindView(view, this.binding, bundle);
        DialogListener<V> dialogListener = this.mListener;
        if (dialogListener != null) {
            dialogListener.onViewBound(view);
        }
    }

    /**
     * Returns null by default, so a confirm click calls onConfirm but not onResult unless a
     * subclass returns a value.
     */
    public V getResultData() {
        return null;
    }

    public void notifyCancel() {
        DialogListener<V> dialogListener = this.mListener;
        if (dialogListener != null) {
            dialogListener.onCancel();
        }
    }

    public abstract static class DialogListenerAdapter<V> implements DialogListener<V> {
        public void onViewBound(View view) {
        }

        public void onDismiss() {
        }

        public void onResult(V v) {
        }
    }

    public interface DialogListener<V> {
        void onViewBound(View view);

        void onConfirm();

        void onCancel();

        void onDismiss();

        void onResult(V v);
    }
}
