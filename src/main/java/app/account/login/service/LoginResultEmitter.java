/*
 * Emits the profile from one stored login result when subscribed: a successful result with data
 * yields one UserProfile and then completes. A failed result ends the stream with a LoginException
 * holding the server code. AccountLoginService.toLoginObservable creates one emitter per result.
 */
package app.account.login.service;

import account.login.error.LoginException;
import app.account.request.UserProfile;
import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import kotlin.jvm.internal.Intrinsics;

public final class LoginResultEmitter implements ObservableOnSubscribe<UserProfile> {
    public final UCLoginResult loginResult;

    public LoginResultEmitter(UCLoginResult loginResult) {
        this.loginResult = loginResult;
    }

    @Override
    public final void subscribe(ObservableEmitter<UserProfile> emitter) {
        if (emitter != null) {
            if (this.loginResult.isSuccess()) {
                Object data = this.loginResult.getData();
                if (data != null) {
                    emitter.onNext((UserProfile) data);
                    emitter.onComplete();
                    return;
                }
                // Success with null data throws a NullPointerException out of subscribe, which
                // Observable.create passes to the subscriber as an error.
                Intrinsics.throwNpe();
                throw null;
            }
            emitter.onError(new LoginException(this.loginResult.getCode()));
            return;
        }
        Intrinsics.checkNotNullParameter(null, "emitter");
        throw null;
    }
}
