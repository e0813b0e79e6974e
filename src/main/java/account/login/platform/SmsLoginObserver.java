/*
 * Takes the mapped AccountInfo from the SMS login chain and reports the outcome to
 * SmsLoginProvider: success goes to notifySuccess, and failure goes to notifyError as a numeric
 * code.
 */
package account.login.platform;

import account.login.error.LoginException;

import app.observer.SafeObserver;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import java.net.ConnectException;

import kotlin.jvm.internal.Intrinsics;

public final class SmsLoginObserver extends SafeObserver<AccountInfo> {

    private final SmsLoginProvider provider;

    public SmsLoginObserver(SmsLoginProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onError(Throwable e) {
        if (e == null) {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        }
        // A LoginException supplies its own code. A ConnectException becomes 4 and anything else
        // becomes 5, so a socket timeout or a parse error both give 5.
        long errorCode;
        if (e instanceof LoginException) {
            errorCode = ((LoginException) e).getExceptionCode();
        } else if (e instanceof ConnectException) {
            errorCode = 4L;
        } else {
            errorCode = 5L;
        }
        provider.notifyError(errorCode);
    }

    @Override
    public void onNext(AccountInfo info) {
        if (info == null) {
            Intrinsics.checkNotNullParameter(info, "t");
            throw null;
        }
        provider.notifySuccess(info);
    }
}
