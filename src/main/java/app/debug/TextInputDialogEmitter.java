/*
 * Wraps a one-line text prompt as an Observable source. Each subscription shows a new dialog and
 * emits at most one string. The emitted text is whatever the field holds when OK is pressed, which
 * can be empty.
 */
package app.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Shows a one-line input dialog prefilled with the given text. OK emits the entered text and
 * completes; Cancel completes without a value. Without an activity the stream fails.
 */
public final class TextInputDialogEmitter implements ObservableOnSubscribe<String> {
    public final String initialText;
    public final String title;
    public final FragmentManager fragmentManager;
    public final Activity activity;

    public TextInputDialogEmitter(String initialText, String title, FragmentManager fragmentManager, Activity activity) {
        this.initialText = initialText;
        this.title = title;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        if (activity == null || activity.isFinishing()) {
            emitter.onError(new IllegalStateException("no activity for the input dialog"));
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        // A null initial text leaves the field empty.
        if (initialText != null) {
            input.setText(initialText);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // One value, then completion. Cancel, or dismissing the dialog by back or an
                    // outside touch, reaches onComplete alone, so downstream sees an empty stream.
                    emitter.onNext(input.getText().toString());
                    emitter.onComplete();
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> emitter.onComplete())
                .setOnCancelListener(d -> emitter.onComplete())
                .create();
        // Disposing the subscription dismisses the dialog, so it does not stay open for a
        // subscriber that is gone.
        emitter.setCancellable(dialog::dismiss);
        dialog.show();
    }
}
