package app.core.chat.common.gallery.listener;

import android.app.Activity;

/**
 * Told about the gallery's pages, so the host can track them; the int names the page or action.
 */
public interface PageTrackListener {
    void trackDoneClick(int pageType, Activity activity);

    void trackPageCreate(int pageType, Activity activity);

    void trackPageDestroy(int pageType, Activity activity);

    void trackPageSkip(int pageType, Activity activity);

    void trackPageDisappear(int pageType, Activity activity);

    void trackPageAppear(int pageType, Activity activity);
}
