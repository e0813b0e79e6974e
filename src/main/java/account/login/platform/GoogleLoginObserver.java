/*
 * Handles the end of the Google server login on the main thread. A built account goes to
 * notifySuccess; an error signs the Google client out and then goes to notifyError.
 */
package account.login.platform;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import account.login.error.LoginException;

import app.observer.SafeObserver;

import kotlin.jvm.internal.Intrinsics;

public final class GoogleLoginObserver extends SafeObserver {
    public final GoogleLoginProvider provider;

    public GoogleLoginObserver(GoogleLoginProvider googleLoginProvider) {
        this.provider = googleLoginProvider;
    }

    @Override
    public void onError(Throwable e) {
        if (e == null) {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        }
        // Only a LoginException keeps its own code; any other throwable becomes code 2, as in
        // FacebookLoginObserver.
        if (!(e instanceof LoginException)) {
            e = null;
        }
        // Sign out of the Google account before reporting the error
        GoogleSignInClient signInClient = this.provider.getSignInClient();
        // signOut returns a task that is not awaited, so the error may be reported while sign-out
        // is still running.
        signInClient.signOut();
        this.provider.notifyError(e != null ? ((LoginException) e).getExceptionCode() : 2);
    }

    @Override
    public void onNext(Object obj) {
        AccountInfo accountInfo = (AccountInfo) obj;
        if (accountInfo != null) {
            this.provider.notifySuccess(accountInfo);
        } else {
            Intrinsics.checkNotNullParameter(null, "accountInfo");
            throw null;
        }
    }
}
