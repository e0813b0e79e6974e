/*
 * Zero-argument function that returns the avatar URL stored in app preferences under a fixed key,
 * passing a built-in image URL as the default. VisitorDefaults wraps it in a lazy, so it runs at
 * most once.
 */
package app.account.defaults;

import app.prefs2.AppPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * describe：默认访客头像URL
 */
public final class DefaultAvatarUrl extends Lambda<String> implements Function0<String> {
    public static final DefaultAvatarUrl INSTANCE
            = new DefaultAvatarUrl();

    public DefaultAvatarUrl(){
        super(0);
    }

    @Override
    public final String invoke() {
        return AppPreferences.Companion.getStringOrDefault("853d83aecfb7cba98be3184040dc1b1c",
              "http://images.example/image/app/app/img/df47a9bd138f9493c08aa50dc21f1172.png");
    }
}
