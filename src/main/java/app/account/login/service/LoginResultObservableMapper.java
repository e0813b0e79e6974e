/*
 * RxJava function for flatMap that wraps each login result in an observable built from
 * UserDataOnSubscribe. The shared INSTANCE holds no state, so one copy can serve every stream. A
 * null result throws through the Kotlin parameter check.
 */
package app.account.login.service;

import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class LoginResultObservableMapper implements Function {
    public static final LoginResultObservableMapper INSTANCE = new LoginResultObservableMapper();

    public LoginResultObservableMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        UCLoginResult uCLoginResult = (UCLoginResult) obj;
        if (uCLoginResult != null) {
            return Observable.create(new UserDataOnSubscribe(uCLoginResult));
        }
        Intrinsics.checkNotNullParameter(null, "result");
        throw null;
    }
}
