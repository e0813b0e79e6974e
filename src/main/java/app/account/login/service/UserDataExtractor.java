package app.account.login.service;

import com.uc.vidchat.business.account.core.data.entity.ClassifiedUserData;
import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

/**
 * Failure yields null instead of an error. Success yields the data, which may itself be null.
 */
public final class UserDataExtractor<T, R> implements Function<T, R> {
    public static final UserDataExtractor INSTANCE = new UserDataExtractor();

    public UserDataExtractor() {
    }

    @Override
    public final Object apply(Object obj) {
        UCLoginResult uCLoginResult = (UCLoginResult) obj;
        if (uCLoginResult == null) {
            Intrinsics.checkNotNullParameter(uCLoginResult, "result");
            throw null;
        } else if (uCLoginResult.isSuccess()) {
            return (ClassifiedUserData) uCLoginResult.getData();
        } else {
            // RxJava 2 rejects a null from a map function, so in a map this ends the stream with
            // an error.
            return null;
        }
    }
}
