package push.show.api;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import push.message.PushMessage;

/**
 * Makes the notification's view builder and its click and fallback intents.
 */
public interface SettingsMarker {
    LineBreakConfig createBuilder(Context context);

    PendingIntent createPendingIntent(Context context, PushMessage pushMsg, Bundle bundle);

    PendingIntent createFallbackIntent(Context context, PushMessage pushMsg, Bundle bundle);
}
