/*
 * Stateless flatMap function that wraps each result carrying ClassifiedUserData in an observable
 * driven by UserProfileEmitter. Nothing runs until subscription, and a null result throws through
 * the Kotlin parameter check.
 */
package app.account.login.service;

import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class UserProfileMapper implements Function {
    public static final UserProfileMapper INSTANCE = new UserProfileMapper();

    public UserProfileMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        UCLoginResult uCLoginResult = (UCLoginResult) obj;
        if (uCLoginResult != null) {
            return Observable.create(new UserProfileEmitter(uCLoginResult));
        }
        Intrinsics.checkNotNullParameter(null, "ucLoginResult");
        throw null;
    }
}
