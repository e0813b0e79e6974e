/*
 * Opens the reader page, either right away or, for a content-type "2" intent, after half a second
 * through a Handler and DelayedReaderOpener. Companion is a single shared helper instance that
 * holds both entry points.
 */
package app.feed.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.uc.vidchat.business.reader.ReaderActivity;

public final class ReaderLauncher {
    public static final ReaderLauncherHelper Companion = new ReaderLauncherHelper();

    public static final class ReaderLauncherHelper {

        /** Read page from intent information. */
        public final void openReaderFromIntent(Context context, Intent intent) {
            String pageUrl = intent.getStringExtra("PAGE_URL");
            String pageTitle = intent.getStringExtra("PAGE_TITLE");
            String contentType = intent.getStringExtra("CONTENT_TYPE");
            // Other content types open nothing. The Handler binds to the calling thread's Looper,
            // so this has to run on a thread that has one, such as the main thread.
            if ("2".equals(contentType)) {
                new Handler(new DelayedReaderOpener(context, pageUrl, pageTitle)).sendEmptyMessageDelayed(0, 500L);
            }
        }

        /** Open the reader page. */
        public final void openReader(Context context, String pageUrl, String pageTitle) {
            // No FLAG_ACTIVITY_NEW_TASK is added, unlike the other launchers here, so the reader
            // joins the caller's task.
            Intent intent = new Intent(context, ReaderActivity.class);
            intent.putExtra("PAGE_URL", pageUrl);
            intent.putExtra("PAGE_TITLE", pageTitle);
            context.startActivity(intent);
        }
    }
}
