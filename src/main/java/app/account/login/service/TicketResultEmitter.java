/*
 * Emits the UserProfile from one login result on subscription, following the same rules as
 * LoginResultEmitter. Success with data gives one item and then completion, and failure gives a
 * LoginException with the server code. TicketResultMapper creates one emitter per result.
 */
package app.account.login.service;

import account.login.error.LoginException;
import app.account.request.UserProfile;
import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import kotlin.jvm.internal.Intrinsics;

public final class TicketResultEmitter implements ObservableOnSubscribe<UserProfile> {
    public final UCLoginResult loginResult;

    public TicketResultEmitter(UCLoginResult loginResult) {
        this.loginResult = loginResult;
    }

    @Override
    public void subscribe(ObservableEmitter<UserProfile> emitter) {
        if (emitter != null) {
            if (this.loginResult.isSuccess()) {
                Object data = this.loginResult.getData();
                if (data != null) {
                    emitter.onNext((UserProfile) data);
                    emitter.onComplete();
                    return;
                }
                // Success without data throws a NullPointerException here, which Observable.create
                // routes to the subscriber's onError.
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
