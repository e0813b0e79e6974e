/*
 * Handler callback that opens the reader page once a delayed message arrives, using the URL and
 * title captured when it was built. It ignores what the message holds. It keeps the context until
 * the message is handled.
 */
package app.feed.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 延迟打开Reader页
 */
public final class DelayedReaderOpener implements Handler.Callback {
    public final Context context;
    public final String pageUrl;
    public final String pageTitle;

    @Override
    public final boolean handleMessage(Message msg) {
        // Null URL and title become empty strings before they reach openReader.
        ReaderLauncher.Companion.openReader(
                context,
                pageUrl == null ? "" : pageUrl,
                pageTitle != null ? pageTitle : ""
        );
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }

    public DelayedReaderOpener(Context context, String pageUrl, String pageTitle) {
        this.context = context;
        this.pageUrl = pageUrl;
        this.pageTitle = pageTitle;
    }
}
