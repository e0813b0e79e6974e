/*
 * Holds the default visitor avatar URL and nickname in two static lazies. Each computes its value
 * on the first get and returns the cached string afterwards, so later preference or locale changes
 * stay unseen while the process lives.
 */
package app.account.defaults;

import kotlin.Lazy;
import kotlin.LazyKt;


/**
 * describe：默认访客信息
 */
public final class VisitorDefaults {
    public static final VisitorDefaults INSTANCE
            = new VisitorDefaults();

    public VisitorDefaults() {
    }

    public static final Lazy visitorAvatarLazy =
            LazyKt.lazy(DefaultAvatarUrl.INSTANCE);

    public final String getVisitorAvatar() {
        return (String) visitorAvatarLazy.getValue();
    }


    public static final Lazy visitorNickNameLazy =
            LazyKt.lazy(DefaultNickName.INSTANCE);

    public final String getVisitorNickName() {
        return (String) visitorNickNameLazy.getValue();
    }
}
