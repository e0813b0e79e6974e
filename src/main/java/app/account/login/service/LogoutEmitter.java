/*
 * Turns one logout result into a single-item stream: success emits TRUE and completes. Failure
 * ends the stream with a plain Exception. LogoutMapper creates one emitter per logout response.
 */
package app.account.login.service;

import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import kotlin.jvm.internal.Intrinsics;

public final class LogoutEmitter implements ObservableOnSubscribe<Boolean> {
    public final UCLoginResult loginResult;

    public LogoutEmitter(UCLoginResult loginResult) {
        this.loginResult = loginResult;
    }

    @Override
    public final void subscribe(ObservableEmitter<Boolean> emitter) {
        if (emitter != null) {
            if (this.loginResult.isSuccess()) {
                emitter.onNext(Boolean.TRUE);
                emitter.onComplete();
            } else {
                // Unlike the login emitters, this error holds no server code or message, so
                // observers cannot tell failure causes apart.
                emitter.onError(new Exception());
            }
        } else {
            Intrinsics.checkNotNullParameter(null, "emitter");
            throw null;
        }
    }
}
