/*
 * Turns the UserProfile from the SMS login request into an AccountInfo for SmsLoginObserver, using
 * the provider's buildAccountInfo.
 */
package account.login.platform;

import app.account.request.UserProfile;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

public final class SmsLoginMapper<T, R> implements Function<UserProfile, AccountInfo> {

    private final SmsLoginProvider provider;

    public SmsLoginMapper(SmsLoginProvider provider) {
        this.provider = provider;
    }

    @Override
    public AccountInfo apply(UserProfile loginData) {
        if (loginData == null) {
            Intrinsics.checkNotNullParameter(loginData, "loginData");
            throw null;
        }
        // The fixed value 3 and the provider name "sms" are passed along with the profile; a null
        // profile is rejected before this point.
        return provider.buildAccountInfo(
                loginData,
                3,
                provider.getProviderName());
    }
}
