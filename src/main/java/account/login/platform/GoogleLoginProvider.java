package account.login.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import account.login.listener.LoginCallback;

import app.account.manager.AccountCallback;
import app.account.manager.AccountState;

import b.A.M;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.tasks.Task;

import f.g.a.c.c.a.a.l_2;
import f.g.a.c.c.d.q_2;
import f.g.a.c.c.d.r_2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.jvm.internal.Intrinsics;

/**
 * Google sign-in provider. It opens the Google sign-in activity, reads the account token from its
 * result, and logs in through ticketStore under the provider name "google".
 */
public final class GoogleLoginProvider extends BaseLoginPlatform {

    public f.g.a.c.b.a.d.b_2 signInClient;
    public Context context;

    public GoogleLoginProvider(Context context, AccountCallback client,
            LoginCallback callback) {
        super(client, callback);
        // Context and client are null-checked before anything is stored. The callback is not
        // checked, so reportError must cope with a null one.
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (client == null) {
            Intrinsics.checkNotNullParameter(client, "client");
            throw null;
        }

        this.context = context;
    }

    public String getProviderName() {
        return "google";
    }

    @Override
    public void startLogin(Activity loginActivity, AccountState params) {
        if (loginActivity == null) {
            Intrinsics.checkNotNullParameter(loginActivity, "loginActivity");
            throw null;
        }
        if (params == null) {
            Intrinsics.checkNotNullParameter(params, "params");
            throw null;
        }
        f.g.a.c.b.a.d.b_2 googleClient = getSignInClient();
        Context clientContext = googleClient.mContext;
        Intent intent;
        // pick the sign-in intent matching the available sign-in implementation
        switch (f.g.a.c.b.a.d.h_2.Rec[googleClient.dE() - 1]) {
            case 1: {
                GoogleSignInOptions options = googleClient.cfc;
                f.g.a.c.b.a.d.a.h_2.Nec.d("getFallbackSignInIntent()");
                intent = f.g.a.c.b.a.d.a.h_2.a(clientContext, options);
                intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                break;
            }
            case 2:
                intent = f.g.a.c.b.a.d.a.h_2.a(clientContext, googleClient.cfc);
                break;
            default: {
                GoogleSignInOptions options = googleClient.cfc;
                f.g.a.c.b.a.d.a.h_2.Nec.d("getNoImplementationSignInIntent()");
                intent = f.g.a.c.b.a.d.a.h_2.a(clientContext, options);
                intent.setAction("com.google.android.gms.auth.NO_IMPL");
                break;
            }
        }
        // Request code 2 is sent, but onActivityResult ignores requestCode. The hosting activity
        // must route only this request's result here.
        loginActivity.startActivityForResult(intent, 2);
    }

    @Override
    public void logout() {
        f.g.a.c.b.a.d.b_2 googleClient = getSignInClient();
        f.g.a.c.c.a.e_2 apiClient = googleClient.ffc;
        Context clientContext = googleClient.mContext;
        // When dE() returns 3, the sign-out result is completed with success at once instead of
        // being enqueued on apiClient.
        boolean completeImmediately = googleClient.dE() == 3;
        f.g.a.c.b.a.d.a.h_2.Nec.d("Signing out");
        // This runs before either branch, so it happens whichever way the result is produced.
        f.g.a.c.b.a.d.a.h_2.Ba(clientContext);
        BasePendingResult result;
        if (completeImmediately) {
            Status status = Status.RESULT_SUCCESS;
            r_2.b(status, "Result must not be null");
            result = new l_2(apiClient);
            result.c(status);
        } else {
            result = apiClient.a(new f.g.a.c.b.a.d.a.i_2(apiClient));
        }
        q_2.a(result);
    }

    /**
     * 登录错误的回调
     */
    public final void reportError(long errorCode) {
        // An error is dropped without notice when no callback was given.
        LoginCallback callback = mCallback;
        if (callback != null) {
            callback.onLoginError(errorCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a user cancel, reports code 3 and skips
        // parsing.
        if (resultCode != Activity.RESULT_OK) {
            reportError(3L);
            return;
        }
        try {
            f.g.a.c.b.a.d.c_2 signInResult = f.g.a.c.b.a.d.a.h_2.n(data);
            Task<GoogleSignInAccount> task;
            // A null parse result and a failed status both become a failed task. getResult then
            // throws ApiException, which the catch reports as code 1.
            if (signInResult == null) {
                Status status = Status.Akc;
                task = f.g.a.c.c.d.a.c_2.i(M.d(status));
            } else {
                GoogleSignInAccount signedInAccount;
                if (signInResult.getStatus().isSuccess()
                        && (signedInAccount = signInResult.Fec) != null) {
                    task = f.g.a.c.c.d.a.c_2.Ta(signedInAccount);
                } else {
                    Status status = signInResult.getStatus();
                    task = f.g.a.c.c.d.a.c_2.i(M.d(status));
                }
            }
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            final String googleToken = account.EF();
            // A missing token reports code 1, the same code as an ApiException.
            if (googleToken == null) {
                reportError(1L);
                return;
            }
            // The mapper runs before the switch to the main thread. Only the observer is delivered
            // on the main thread.
            ticketStore.loginWithThirdParty(getProviderName(), googleToken)
                    .map(new GoogleLoginMapper(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GoogleLoginObserver(this));

        } catch (ApiException e) {
            reportError(1L);
            e.printStackTrace();
        }
    }

    /**
     * The client is built on the first call and reused afterwards. Options and the server client
     * id are read only once.
     */
    public final f.g.a.c.b.a.d.b_2 getSignInClient() {
        if (signInClient == null) {
            GoogleSignInOptions.Builder builder =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.tkc);
            // server client id string resource
            String serverClientId = context.getResources().getString(2131886249);
            builder.Aec = true;
            r_2.la(serverClientId);
            String previousClientId = builder.Bec;
            // This fails if the builder already holds a different server client id. The same id
            // again is accepted.
            r_2.a(previousClientId == null || previousClientId.equals(serverClientId),
                    "two different server client ids provided");
            builder.Bec = serverClientId;
            GoogleSignInOptions options = builder.build();
            r_2.C(options);
            signInClient = new f.g.a.c.b.a.d.b_2(context, options);
        }
        f.g.a.c.b.a.d.b_2 client = signInClient;
        if (client == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return client;
    }
}
