package app.account.login.service;

import account.login.error.LoginException;
import com.uc.vidchat.business.account.core.data.entity.ClassifiedUserData;
import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

/**
 * Failure ends the stream with a LoginException holding the server code. Success yields the data;
 * success without data also ends the stream with that LoginException.
 */
public final class UserDataExtractor<T, R> implements Function<T, R> {
    public static final UserDataExtractor INSTANCE = new UserDataExtractor();

    public UserDataExtractor() {
    }

    @Override
    public final Object apply(Object obj) throws LoginException {
        UCLoginResult uCLoginResult = (UCLoginResult) obj;
        if (uCLoginResult == null) {
            Intrinsics.checkNotNullParameter(uCLoginResult, "result");
            throw null;
        } else if (uCLoginResult.isSuccess() && uCLoginResult.getData() != null) {
            return (ClassifiedUserData) uCLoginResult.getData();
        } else {
            throw new LoginException(uCLoginResult.getCode());
        }
    }
}
