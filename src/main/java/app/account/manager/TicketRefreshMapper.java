/*
 * Maps an account to a new basic-info request made through the login client's API with the current
 * time; the call runs on the io scheduler, and its results are flat-mapped through
 * TicketResultMapper.
 */
package app.account.manager;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import app.account.login.service.TicketResultMapper;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

public final class TicketRefreshMapper<T, R> implements Function {
    public final AccountManager2 manager;

    public TicketRefreshMapper(AccountManager2 accountManager2) {
        this.manager = accountManager2;
    }

    @Override
    public Object apply(Object obj) {
        // The account value is only null-checked, and the request uses none of its fields.
        if (((AccountInfo) obj) != null) {
            // flatMap is given delayErrors false and no limit on concurrent inner streams.
            Observable refreshed = ((account.login.flow.AccountManager2) AccountManager2.getLoginClient(this.manager)).ticketStore.apiService.getBasicInfoByServiceTicket(System.currentTimeMillis(), 388, 0).subscribeOn(Schedulers.io()).flatMap(TicketResultMapper.INSTANCE, false, Integer.MAX_VALUE);

            Intrinsics.checkExpressionValueIsNotNull(refreshed, "mApiService.refreshTicke\u2026     })\n                }");
            return refreshed;
        }
        Intrinsics.checkNotNullParameter(null, "it");
        throw null;
    }
}
