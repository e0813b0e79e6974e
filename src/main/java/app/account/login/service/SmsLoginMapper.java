/*
 * flatMap function for SMS login that holds the AccountLoginService it came from and hands each
 * login result to that service's toLoginObservable. Success therefore yields the user profile and
 * failure a LoginException; a null result throws.
 */
package app.account.login.service;

import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class SmsLoginMapper<T, R> implements Function {
    public final AccountLoginService accountLoginService;

    public SmsLoginMapper(AccountLoginService accountLoginService) {
        this.accountLoginService = accountLoginService;
    }

    @Override
    public final Object apply(Object obj) {
        UCLoginResult uCLoginResult = (UCLoginResult) obj;
        if (uCLoginResult != null) {
            return this.accountLoginService.toLoginObservable(uCLoginResult);
        }
        Intrinsics.checkNotNullParameter(null, "ucLoginResult");
        throw null;
    }
}
