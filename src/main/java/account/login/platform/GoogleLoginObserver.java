package account.login.platform;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.StatusPendingResult;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.common.internal.Preconditions;
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import account.login.error.LoginException;

import app.observer.SafeObserver;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a Google login result; on error it first signs the client out.
 */
public final class GoogleLoginObserver extends SafeObserver {
    public final GoogleLoginProvider provider;

    public GoogleLoginObserver(GoogleLoginProvider googleLoginProvider) {
        this.provider = googleLoginProvider;
    }

    @Override
    public void onError(Throwable th) {
        if (th == null) {
            Intrinsics.checkNotNullParameter(th, "e");
            throw null;
        }
        // Only a LoginException carries a code; any other error is reported as 2.
        if (!(th instanceof LoginException)) {
            th = null;
        }
        GoogleLoginProvider iLoginProvider = this.provider;
        // Sign out of the Google account before reporting the error
        GoogleSignInClient signInClient = iLoginProvider.getSignInClient();
        GoogleApiClient apiClient = signInClient.ffc;
        Context context = signInClient.mContext;
        // When dE() returns 3, the result is built as an already-completed success instead of
        // going through apiClient.
        int immediateResult = signInClient.dE() == 3 ? 1 : 0;
        f.g.a.c.b.a.d.a.h_2.Nec.d("Signing out");
        f.g.a.c.b.a.d.a.h_2.Ba(context);
        BasePendingResult result;
        if (immediateResult != 0) {
            Status status = Status.RESULT_SUCCESS;
            Preconditions.b(status, "Result must not be null");
            result = new StatusPendingResult(apiClient);
            result.c(status);
        } else {
            result = apiClient.a(new f.g.a.c.b.a.d.a.i_2(apiClient));
        }
        // The sign-out task is not awaited, so the error below can be reported before sign-out
        // finishes.
        PendingResultUtil.toVoidTask(result);
        iLoginProvider.notifyError(((LoginException) th) != null ? ((LoginException) th).getExceptionCode() : 2);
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
