/*
 * Picks a handler for a message by its business type. A silent-ignore type gets a fallback handler
 * and the two push types get a receiver that shows notifications. Any other type gets null, which
 * lets a composite registry try its next matcher.
 */
package push.route;

import android.content.Context;

import app.push.fallback.FallbackMessageHandler;
import app.push.notification.queue.PushReceiver;
import app.push.notification.queue.PushShowController;
import push.show.api.HandlerRegistry;
import push.show.api.MessageHandler;
import push.stat.PushStatReporter;

public class ChannelRouteMatcher implements HandlerRegistry {
    public Context mContext;
    public PushStatReporter reporter;
    public PushShowController showController;

    public ChannelRouteMatcher(Context context, PushStatReporter reporter,
                               PushShowController showController) {
        mContext = context;
        this.reporter = reporter;
        this.showController = showController;
    }

    @Override
    public MessageHandler match(String bus) {
        if ("SILENT_IGNORE".equals(bus)) {
            return new FallbackMessageHandler(this.mContext, this.reporter);
        }
        if (!"WAUP".equals(bus) && !"WAUP_TEST".equals(bus)) {
            return null;
        }
        return new PushReceiver(this.mContext, this.showController, this.reporter);
    }
}
