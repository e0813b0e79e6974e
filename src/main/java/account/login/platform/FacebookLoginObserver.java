/*
 * Handles the end of the Facebook token exchange on the main thread. A built account goes to
 * notifySuccess; any error first logs out of Facebook and then goes to notifyError.
 */
package account.login.platform;

import account.login.error.LoginException;

import app.observer.SafeObserver;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import kotlin.jvm.internal.Intrinsics;

public final class FacebookLoginObserver extends SafeObserver {
    public final FacebookLoginPlatform platform;

    public FacebookLoginObserver(FacebookLoginPlatform facebookLoginPlatform) {
        this.platform = facebookLoginPlatform;
    }

    @Override
    public void onError(Throwable e) {
        if (e == null) {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        }
        // Only a LoginException keeps its own code; any other throwable, for example an
        // IOException, is reported as code 2.
        if (!(e instanceof LoginException)) {
            e = null;
        }
        this.platform.logout();
        this.platform.notifyError(e != null ? ((LoginException) e).getExceptionCode() : 2);
    }

    @Override
    public void onNext(Object obj) {
        AccountInfo accountInfo = (AccountInfo) obj;
        if (accountInfo != null) {
            this.platform.notifySuccess(accountInfo);
        } else {
            Intrinsics.checkNotNullParameter(null, "t");
            throw null;
        }
    }
}
