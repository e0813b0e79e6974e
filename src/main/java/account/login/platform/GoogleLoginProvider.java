/*
 * Signs the user in with Google Sign-In and trades the returned ID token for an account through
 * ticketStore. startLogin launches the sign-in intent from the given activity, and the host
 * activity must pass its result to onActivityResult. That method reads the token and calls
 * loginWithThirdParty with the name "google". It maps the reply with GoogleLoginMapper and hands
 * it to GoogleLoginObserver on the main thread. A non-OK result, a failed sign-in or a missing
 * token goes to reportError instead. getSignInClient builds the client lazily from context, and
 * startLogin and logout share it.
 */
package account.login.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import account.login.listener.LoginCallback;

import app.account.manager.AccountCallback;
import app.account.manager.AccountState;

import com.uc.vidchat.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.jvm.internal.Intrinsics;

public final class GoogleLoginProvider extends BaseLoginPlatform {

    /**
     * Null until the first getSignInClient call, which stores the client here for reuse.
     */
    public GoogleSignInClient signInClient;
    public Context context;

    public GoogleLoginProvider(Context context, AccountCallback client,
            LoginCallback callback) {
        super(client, callback);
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

    /**
     * The same name is sent with the token to loginWithThirdParty.
     */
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
        Intent intent = getSignInClient().getSignInIntent();
        // onActivityResult reads only resultCode and data, so the host should pass it only the
        // result of this request.
        loginActivity.startActivityForResult(intent, 2);
    }

    @Override
    public void logout() {
        // If startLogin never ran, this call builds the client first and then signs out of it.
        getSignInClient().signOut();
    }

    /**
     * 登录错误的回调
     */
    public final void reportError(long errorCode) {
        LoginCallback callback = mCallback;
        if (callback != null) {
            callback.onLoginError(errorCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any code other than RESULT_OK, such as RESULT_CANCELED when the user backs out, is
        // reported as 3, and data is never read.
        if (resultCode != Activity.RESULT_OK) {
            reportError(3L);
            return;
        }
        try {
            // A missing result and a failed status both become a failed task. getResult then
            // throws ApiException, which the catch reports as code 1.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // A null account is not sent to the callback; it throws instead.
            if (account == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            final String googleToken = account.getIdToken();
            // getSignInClient sets requestIdToken with the web client id, which is why a token can
            // be present here; without a token the login fails with code 1.
            if (googleToken == null) {
                reportError(1L);
                return;
            }
            // GoogleLoginMapper runs on the thread the request emits on, and observeOn moves only
            // GoogleLoginObserver's callbacks to the main thread.
            ticketStore.loginWithThirdParty(getProviderName(), googleToken)
                    .map(new GoogleLoginMapper(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GoogleLoginObserver(this));

        } catch (ApiException e) {
            // Only the stack trace keeps the status detail; the callback always gets code 1.
            reportError(1L);
            e.printStackTrace();
        }
    }

    public final GoogleSignInClient getSignInClient() {
        // The client is built once, so later calls return the cached client with the same options.
        if (signInClient == null) {
            GoogleSignInOptions.Builder builder =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            // server client id string resource
            String serverClientId = context.getResources().getString(R.string.default_web_client_id);
            builder.requestIdToken(serverClientId);
            GoogleSignInOptions options = builder.build();
            signInClient = GoogleSignIn.getClient(context, options);
        }
        GoogleSignInClient client = signInClient;
        if (client == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return client;
    }
}
