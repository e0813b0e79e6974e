/*
 * Maps the server profile returned for a Facebook token to an AccountInfo with platform id 1, the
 * id that selects Facebook in AccountManager2.login, and platform name facebook.
 */
package account.login.platform;

import app.account.request.UserProfile;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

public final class FacebookLoginMapper<T, R> implements Function<T, R> {
    public final FacebookLoginPlatform platform;

    public FacebookLoginMapper(FacebookLoginPlatform facebookLoginPlatform) {
        this.platform = facebookLoginPlatform;
    }

    @Override
    public Object apply(Object obj) {
        UserProfile userProfile = (UserProfile) obj;
        if (userProfile != null) {
            return platform.buildAccountInfo(userProfile, 1, platform.getPlatformName());
        }
        Intrinsics.checkNotNullParameter(null, "loginData");
        throw null;
    }
}
