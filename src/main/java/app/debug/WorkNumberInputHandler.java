package app.debug;

import androidx.fragment.app.Fragment;

import app.prefs2.AppPreferences;
import io.reactivex.functions.Function;

/**
 * Saves the entered work number, so later debug actions do not ask again, and passes it on.
 */
public final class WorkNumberInputHandler implements Function<String, String> {
    public final Fragment fragment;

    public WorkNumberInputHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String apply(String workNumber) {
        AppPreferences.Companion.putString("7da7a15d6717eb9306bf21436c00f4cb", workNumber);
        return workNumber;
    }
}
