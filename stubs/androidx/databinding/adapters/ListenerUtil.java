// Stand-in for androidx.databinding.adapters.ListenerUtil of the data-binding runtime (not
// served): keeps the listener that a binding set on a view under a tag id, so the next pass can
// remove it.
package androidx.databinding.adapters;

import android.view.View;

public class ListenerUtil {
    /** Stores listener on view under listenerResourceId and returns the one stored before. */
    @SuppressWarnings("unchecked")
    public static <T> T trackListener(View view, T listener, int listenerResourceId) {
        T oldListener = (T) view.getTag(listenerResourceId);
        view.setTag(listenerResourceId, listener);
        return oldListener;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getListener(View view, int listenerResourceId) {
        return (T) view.getTag(listenerResourceId);
    }
}
