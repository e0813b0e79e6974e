package app.hook.focus;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * When focus leaves a window, the input method manager may still hold the view it last served;
 * if that view is no longer attached, the manager is told to finish its input so that it lets
 * the view (and its activity) go.
 */
public final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private final InputMethodManager inputMethodManager;
    private final Field servedViewField;
    private final Field rootViewField;
    private final Method focusCheckMethod;

    public FocusChangeListener(InputMethodManager inputMethodManager, Field servedViewField, Field rootViewField, Method focusCheckMethod) {
        this.inputMethodManager = inputMethodManager;
        this.servedViewField = servedViewField;
        this.rootViewField = rootViewField;
        this.focusCheckMethod = focusCheckMethod;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus != null) {
            return;
        }
        try {
            Object served = servedViewField.get(inputMethodManager);
            if (served == null) {
                served = rootViewField.get(inputMethodManager);
            }
            if (served instanceof View && !((View) served).isAttachedToWindow()) {
                synchronized (inputMethodManager) {
                    focusCheckMethod.invoke(inputMethodManager);
                }
            }
        } catch (ReflectiveOperationException e) {
            Log.e("IMMLeaks", "Unexpected reflection exception", e);
        }
    }
}
