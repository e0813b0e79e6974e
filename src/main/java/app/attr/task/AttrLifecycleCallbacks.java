/*
 * Ties the attribution SDK to the activity lifecycle: the first activity start marks it ready and
 * starts draining its task queue, and each stop posts a retry of a kept activation. Both run as
 * posts to HandlerDispatcher rather than inside the callback.
 */
package app.attr.task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.attr.AccountHelper;
import app.attr.AttrManager;
import app.attr.core2.HandlerDispatcher;
import app.attr.core2.QueueDrainer;

/**
 * Opens the attribution task queue once an activity of the app starts, and resends a kept
 * activation when an activity stops.
 */
public class AttrLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first start does this, since ready is never reset here; AccountHelper.isReady
        // reads the same flag.
        if (!AccountHelper.ready) {
            AccountHelper.ready = true;
            HandlerDispatcher dispatcher = HandlerDispatcher.Holder.INSTANCE;
            dispatcher.postDelayed(new QueueDrainer(dispatcher), 0L);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Posted on every stop, not just the last, so the retry can be queued many times.
        HandlerDispatcher.Holder.INSTANCE.postDelayed(new Runnable() {
            @Override
            public void run() {
                AttrManager.SingletonHolder.INSTANCE.eventLogger.components.getAttrService().retryActivateOnStop();
            }
        }, 0L);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
