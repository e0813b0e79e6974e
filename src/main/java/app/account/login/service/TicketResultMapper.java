/*
 * Stateless flatMap function that wraps each login result in an observable driven by
 * TicketResultEmitter. A ticket response thus becomes a profile or a LoginException once
 * subscribed. A null result throws.
 */
package app.account.login.service;

import com.uc.vidchat.business.account.core.data.entity.UCLoginResult;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class TicketResultMapper implements Function {
    public static final TicketResultMapper INSTANCE = new TicketResultMapper();

    public TicketResultMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        UCLoginResult uCLoginResult = (UCLoginResult) obj;
        if (uCLoginResult != null) {
            return Observable.create(new TicketResultEmitter(uCLoginResult));
        }
        Intrinsics.checkNotNullParameter(null, "result");
        throw null;
    }
}
