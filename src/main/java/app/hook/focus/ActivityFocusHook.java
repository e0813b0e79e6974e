/*
 * Adds a focus-change listener to the root view tree of each newly created activity's window.
 * Every listener receives the input method manager, the two reflected fields and the reflected
 * method supplied at construction.
 */
package app.hook.focus;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ActivityFocusHook extends ActivityCallbacks {
    public final InputMethodManager inputMethodManager;
    public final Field servedViewField;
    public final Field rootViewField;
    public final Method focusCheckMethod;

    public ActivityFocusHook(final InputMethodManager inputMethodManager, final Field servedViewField, final Field rootViewField, final Method focusCheckMethod) {
        this.inputMethodManager = inputMethodManager;
        this.servedViewField = servedViewField;
        this.rootViewField = rootViewField;
        this.focusCheckMethod = focusCheckMethod;
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        // Each onActivityCreated call registers a new listener on that activity's own tree. All of
        // these listeners share the four references held by this hook.
        activity.getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                new FocusChangeListener(inputMethodManager, servedViewField, rootViewField, focusCheckMethod)
        );
    }
}
