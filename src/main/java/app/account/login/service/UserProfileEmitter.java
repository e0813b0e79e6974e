/*
 * Emits ClassifiedUserData from one login result on subscription: a successful result with data
 * gives one item and then completion. A failed result ends the stream with a LoginException
 * holding its code. It differs from the profile emitters only in payload type, matching what the
 * visitor info and profile endpoints return.
 */
package app.account.login.service;

import account.login.error.LoginException;
import com.uc.vidchat.business.account.core.data.entity.ClassifiedUserData;
import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import kotlin.jvm.internal.Intrinsics;

public final class UserProfileEmitter implements ObservableOnSubscribe<ClassifiedUserData> {
    public final UCLoginResult loginResult;

    public UserProfileEmitter(UCLoginResult loginResult) {
        this.loginResult = loginResult;
    }

    @Override
    public void subscribe(ObservableEmitter<ClassifiedUserData> emitter) {
        if (emitter != null) {
            if (this.loginResult.isSuccess()) {
                Object data = this.loginResult.getData();
                if (data != null) {
                    emitter.onNext((ClassifiedUserData) data);
                    emitter.onComplete();
                    return;
                }
                // Success with null data throws a NullPointerException, which Observable.create
                // reports to the subscriber as an error.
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
