/*
 * Drives Facebook sign-in. Construction creates a callback manager and registers this object with
 * the SDK login manager, and startLogin requests the public profile permission. The hosting
 * activity must pass its results to onActivityResult so the SDK can call onSuccess, onCancel or
 * onError. On success the access token is exchanged through the shared ticket store, and the
 * mapper and observer turn the reply into notifySuccess or notifyError.
 */
package account.login.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import account.login.listener.LoginCallback;
import app.account.manager.AccountCallback;
import app.account.manager.AccountState;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class FacebookLoginPlatform extends BaseLoginPlatform implements FacebookCallback<LoginResult> {
    /**
     * Read permissions requested at login; startLogin passes a copy, so this shared static array
     * is never handed to the SDK.
     */
    public static final String[] permissions = {"public_profile"};
    public final CallbackManager callbackManager;

    public FacebookLoginPlatform(Context context, AccountCallback client, LoginCallback loginCallback) {
        super(client, loginCallback);
        // The super constructor has already run, so a null client fails there first, with the same
        // message.
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (client == null) {
            Intrinsics.checkNotNullParameter(client, "client");
            throw null;
        }
        CallbackManager manager = CallbackManager.Factory.create();
        Intrinsics.checkNotNullExpressionValue(manager, "CallbackManager.Factory.create()");
        callbackManager = manager;
        LoginManager loginManager = LoginManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(loginManager, "LoginManager.getInstance()");
        // The SDK login manager is a process-wide singleton, so the dialog-only behaviour set here
        // stays in force for later logins.
        loginManager.setLoginBehavior(LoginBehavior.DIALOG_ONLY);
        LoginManager.getInstance().registerCallback(callbackManager, this);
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
        LoginManager loginManager = LoginManager.getInstance();

        String[] elements = Arrays.copyOf(permissions, permissions.length);
        if (elements == null) {
            Intrinsics.checkNotNullParameter(elements, "elements");
            throw null;
        }

        List list;
        // With the one built-in permission the list always has one entry; an empty array would
        // send an empty list instead.
        if (elements.length > 0) {
            list = Arrays.asList(elements);
            Intrinsics.checkNotNullExpressionValue(list, "ArraysUtilJVM.asList(this)");
        } else {
            list = EmptyList.INSTANCE;
        }
        loginManager.logInWithReadPermissions(loginActivity, list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code this instance registered is handled; an unmatched code is ignored.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public String getPlatformName() {
        return "facebook";
    }

    /**
     * The token is exchanged on the account server; the account is reported on the main thread.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        // A missing result or access token counts as a platform error with code 2, the same code
        // onError uses.
        String token = loginResult != null && loginResult.getAccessToken() != null
                ? loginResult.getAccessToken().getToken() : null;
        if (token == null) {
            notifyError(2L);
            return;
        }
        // Mapping runs before observeOn, so buildAccountInfo runs on whatever thread the ticket
        // store emits on; only the observer is moved to the main thread.
        ticketStore.loginWithThirdParty(getPlatformName(), token)
                .map(new FacebookLoginMapper(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FacebookLoginObserver(this));
    }

    @Override
    public void onCancel() {
        // Cancelling is the only case reported as code 3.
        notifyError(3L);
    }

    @Override
    public void onError(FacebookException error) {
        notifyError(2L);
    }
}
