/*
 * Keeps CrashHandler.activityStack in step with the activity lifecycle. An activity is added when
 * it is created and removed when it is destroyed. The other callbacks only check their arguments
 * for null. It receives callbacks only once it has been registered with the Application.
 */
package app.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every callback begins with a check like this one: a null activity makes Intrinsics throw
        // before the shared collection is touched.
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }

        // The contains check keeps an activity from being added twice if creation is reported
        // again for the same instance.
        if (!CrashHandler.activityStack.contains(activity)) {
            CrashHandler.activityStack.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
        // Removal on destroy stops the shared collection from holding on to finished activities.
        CrashHandler.activityStack.remove(activity);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
        // outState must also be non-null here, though nothing is read from it.
        if (outState == null) {
            Intrinsics.checkNotNullParameter(outState, "outState");
            throw null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
    }
}
