/*
 * Turns an input dialog into an Observable source. Each subscription builds a vertical column of
 * single-line fields, one per KEYS entry, and emits at most one map. The map holds every key in
 * KEYS order, with an empty string for each field left blank. Disposing the subscription dismisses
 * the dialog.
 */
package app.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Shows one input field per test push parameter (KEYS, each hinted by its name). OK emits the
 * filled-in map and completes; Cancel completes without a value.
 */
public final class MapInputDialogEmitter implements ObservableOnSubscribe<Map<String, String>> {
    public static final String[] KEYS = {"url", "icon", "title", "content", "item_id", "style",
            "show_occasion", "show_time", "show_delay"};

    public final FragmentManager fragmentManager;
    public final Activity activity;

    public MapInputDialogEmitter(FragmentManager fragmentManager, Activity activity) {
        this.fragmentManager = fragmentManager;
        this.activity = activity;
    }

    @Override
    public void subscribe(ObservableEmitter<Map<String, String>> emitter) {
        // A missing or finishing activity cannot show a window, so the stream fails instead of
        // opening the dialog.
        if (activity == null || activity.isFinishing()) {
            emitter.onError(new IllegalStateException("no activity for the input dialog"));
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Field i belongs to KEYS[i]; the OK handler reads the fields back by the same index.
        final EditText[] fields = new EditText[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setSingleLine(true);
            fields[i].setHint(KEYS[i]);
            layout.addView(fields[i]);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("push message")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // A LinkedHashMap keeps the order of KEYS in the emitted map.
                    Map<String, String> values = new LinkedHashMap<>();
                    for (int i = 0; i < KEYS.length; i++) {
                        values.put(KEYS[i], fields[i].getText().toString());
                    }
                    // onNext is followed at once by onComplete, so downstream sees exactly one map
                    // and then the end.
                    emitter.onNext(values);
                    emitter.onComplete();
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> emitter.onComplete())
                .setOnCancelListener(d -> emitter.onComplete())
                .create();
        // Disposing the stream dismisses the dialog, so the dialog does not outlive its
        // subscriber.
        emitter.setCancellable(dialog::dismiss);
        dialog.show();
    }
}
