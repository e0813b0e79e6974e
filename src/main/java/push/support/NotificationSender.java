package push.support;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

import push.message.PushMessage;
import push.stat.PushStatReporter;

/**
 * Loads the images of notifications (icon, second icon, poster) and keeps the latest ones by URL,
 * so an image fetched ahead (send) is not fetched again when the notification is built. Each
 * fetch is reported as push_image (state 1 loaded, 0 failed with the URL and reason).
 */
public class NotificationSender {
    private static final int CACHE_SIZE = 20;

    public final BitmapLoader loader;
    public final PushStatReporter reporter;
    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    public NotificationSender(BitmapLoader loader, PushStatReporter reporter) {
        this.loader = loader;
        this.reporter = reporter;
    }

    /**
     * The image at url, or null. customLayout tells that the image goes into a custom view.
     */
    public Bitmap loadBitmap(Context context, String url, boolean customLayout) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        synchronized (cache) {
            Bitmap cached = cache.get(url);
            if (cached != null) {
                return cached;
            }
        }
        Bitmap bitmap = null;
        String reason = null;
        try {
            bitmap = loader.load(url);
            if (bitmap == null) {
                reason = "decode";
            }
        } catch (Exception e) {
            reason = e.getClass().getSimpleName();
        }
        if (reporter != null) {
            reporter.reportPushImage(bitmap != null ? "1" : "0", url, reason);
        }
        if (bitmap != null) {
            synchronized (cache) {
                cache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /** Fetches the message's images ahead of its show. */
    public void send(Context context, PushMessage msg) {
        loadBitmap(context, msg.mNotificationData.get("icon"), false);
        loadBitmap(context, msg.mNotificationData.get("icon2"), false);
        loadBitmap(context, msg.mNotificationData.get("poster"), false);
    }
}
