/*
 * Maps the server profile returned for a Google sign-in to an AccountInfo with platform id 2, the
 * id that selects Google in AccountManager2.login, and names it with getProviderName.
 */
package account.login.platform;

import app.account.request.UserProfile;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

public final class GoogleLoginMapper<T, R> implements Function<T, R> {
    public final GoogleLoginProvider provider;

    public GoogleLoginMapper(GoogleLoginProvider googleLoginProvider) {
        this.provider = googleLoginProvider;
    }

    @Override
    public Object apply(Object obj) {
        UserProfile userProfile = (UserProfile) obj;
        if (userProfile != null) {
            return provider.buildAccountInfo(userProfile, 2, provider.getProviderName());
        }
        Intrinsics.checkNotNullParameter(null, "loginData");
        throw null;
    }
}
