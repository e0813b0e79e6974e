// Stand-in for the Facebook SDK (sign-in service, not served). Logging in starts an activity for
// result (request code REQUEST_CODE) whose intent carries the account that a run or test picked
// (pickedToken); the result intent is read back: RESULT_OK with a token gives onSuccess,
// RESULT_CANCELED gives onCancel, an "error" extra gives onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    /** The account token the next login hands out; null makes the login fail. */
    public static volatile String pickedToken;

    private static final LoginManager instance = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private AccessToken currentToken;

    public static LoginManager getInstance() {
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        this.loginBehavior = behavior;
        return this;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
                String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
                if (resultCode == Activity.RESULT_CANCELED && error == null) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && token != null && error == null) {
                    currentToken = new AccessToken(token);
                    callback.onSuccess(new LoginResult(currentToken));
                } else {
                    callback.onError(new FacebookException(error != null ? error : "login failed"));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        if (pickedToken != null) {
            intent.putExtra(EXTRA_TOKEN, pickedToken);
        } else {
            intent.putExtra(EXTRA_ERROR, "no account picked");
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        currentToken = null;
    }

    public AccessToken getCurrentToken() {
        return currentToken;
    }
}
