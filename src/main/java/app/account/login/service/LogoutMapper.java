/*
 * Stateless flatMap function used by AccountLoginService.logout. It wraps each logout result in an
 * observable driven by LogoutEmitter, so the Boolean outcome or error appears only on
 * subscription.
 */
package app.account.login.service;

import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class LogoutMapper implements Function {
    public static final LogoutMapper INSTANCE = new LogoutMapper();

    public LogoutMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        UCLoginResult uCLoginResult = (UCLoginResult) obj;
        if (uCLoginResult != null) {
            return Observable.create(new LogoutEmitter(uCLoginResult));
        }
        Intrinsics.checkNotNullParameter(null, "ucLoginResult");
        throw null;
    }
}
