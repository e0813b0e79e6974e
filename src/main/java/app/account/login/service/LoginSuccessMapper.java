/*
 * Maps a login result to Boolean TRUE or FALSE from its success flag, so a stream of results
 * becomes a stream of success flags. The data and the error code are dropped.
 */
package app.account.login.service;

import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class LoginSuccessMapper<T, R> implements Function<T, R> {
    public static final LoginSuccessMapper INSTANCE = new LoginSuccessMapper();

    public LoginSuccessMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        UCLoginResult uCLoginResult = (UCLoginResult) obj;
        if (uCLoginResult != null) {
            return Boolean.valueOf(uCLoginResult.isSuccess());
        }
        // The Kotlin check always throws on a null result, so the throw that follows is never
        // reached.
        Intrinsics.checkNotNullParameter(null, "ucLoginResult");
        throw null;
    }
}
