package push.show.api;

import android.graphics.Bitmap;

/**
 * Scales the bitmaps shown in notifications.
 */
public interface MessageMarker {
    Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, boolean filter);
}
