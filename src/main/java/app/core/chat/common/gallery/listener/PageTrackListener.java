package app.core.chat.common.gallery.listener;

import android.app.Activity;

/**
 * Told about the gallery's pages, so the host can track them; the int names the page or action.
 */
public interface PageTrackListener {
    void trackDoneClick(int i, Activity activity);

    void trackPageCreate(int i, Activity activity);

    void trackPageDestroy(int i, Activity activity);

    void trackPageSkip(int i, Activity activity);

    void trackPageDisappear(int i, Activity activity);

    void trackPageAppear(int i, Activity activity);
}
