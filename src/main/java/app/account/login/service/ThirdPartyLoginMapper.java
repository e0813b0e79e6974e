/*
 * Third-party login takes the same path as SMS login: each result is handed to the owning
 * AccountLoginService's toLoginObservable. That method yields the profile on success or a
 * LoginException with the server code on failure. A null result throws.
 */
package app.account.login.service;

import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class ThirdPartyLoginMapper<T, R> implements Function {
    public final AccountLoginService accountLoginService;

    public ThirdPartyLoginMapper(AccountLoginService accountLoginService) {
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
