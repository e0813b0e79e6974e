/*
 * Kotlin Function0 singleton that makes a new ProfilePageTracker on each invoke call, leaving it
 * to callers such as a lazy delegate to decide how often trackers are created.
 */
package app.profile.avatar;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ProfilePageTrackerProvider extends Lambda<ProfilePageTracker> implements Function0<ProfilePageTracker> {
    public static final ProfilePageTrackerProvider INSTANCE = new ProfilePageTrackerProvider();

    public ProfilePageTrackerProvider() {
        super(0);
    }

    @Override
    public final ProfilePageTracker invoke() {
        return new ProfilePageTracker();
    }
}
