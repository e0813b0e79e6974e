/*
 * A bottom dialog for text input. Showing and dismissing it report through notifyListener, and
 * each report carries the current text and the height of the dialog's root view. The layout is
 * inflated in onCreate, so binding stays null until the dialog is first created.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;

import app.ui.binding.InputDialogBinding;

import com.uc.vidchat.R;

/**
 * The page's native text input: a bottom dialog whose field is bound two-way to value, with
 * placeHolder as its hint. The listener hears 1 when it shows, 2 when it hides and 3 with the text
 * when the send button is clicked.
 */
public class InputDialog extends AppCompatDialog {
    public static final int EVENT_SHOW = 1;
    public static final int EVENT_HIDE = 2;
    public static final int EVENT_SUBMIT = 3;

    public final ObservableField<String> value = new ObservableField<>();
    public final ObservableField<String> placeHolder = new ObservableField<>();
    public InputListener listener;
    public InputDialogBinding binding;

    public InputDialog(Context context) {
        super(context, R.style.BottomDialog);
        // Registered in the constructor, so every show and dismiss, including the first, reaches
        // notifyListener. Setting these listeners again elsewhere would replace them.
        setOnShowListener(dialog -> notifyListener(EVENT_SHOW));
        setOnDismissListener(dialog -> notifyListener(EVENT_HIDE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and then set as the content. The binding gets this dialog as its
        // view model, so the layout can reach value, placeHolder and notifyListener.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.input_dialog, null, false);
        binding.setViewModel(this);
        setContentView(binding.getRoot());
        Window window = getWindow();
        // Pins the window to the bottom of the screen at full width and content height.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void notifyListener(int eventType) {
        if (listener != null) {
            // The height is 0 while binding is null, that is, before onCreate has run.
            int maskHeight = binding != null ? binding.getRoot().getHeight() : 0;
            // With no listener set, events are dropped, not queued.
            listener.onResult(eventType, value.get(), maskHeight);
        }
    }

    public interface InputListener {
        void onResult(int eventType, String value, int maskHeight);
    }
}
