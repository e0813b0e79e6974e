/*
 * Logs in with an app key and secret taken from AccountState, and no activity is involved.
 * startLogin sends loginWithSms through ticketStore, maps the profile with SmsLoginMapper and
 * reports through SmsLoginObserver. There is no observeOn here, so the callbacks arrive on
 * whatever thread the request emits on.
 */
package account.login.platform;

import android.app.Activity;
import android.content.Intent;

import account.login.listener.LoginCallback;

import app.account.manager.AccountCallback;
import app.account.manager.AccountState;

import kotlin.jvm.internal.Intrinsics;

public final class SmsLoginProvider extends BaseLoginPlatform {

    public SmsLoginProvider(AccountCallback client, LoginCallback callback) {
        super(client, callback);
        if (client == null) {
            Intrinsics.checkNotNullParameter(client, "client");
            throw null;
        }
    }

    public String getProviderName() {
        return "sms";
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
        // Both the key and the secret must be set; a null value throws before any request starts.
        String appKey = params.appKey;
        if (appKey == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String appSecret = params.appSecret;
        if (appSecret == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        ticketStore.loginWithSms(appKey, appSecret)
                .map(new SmsLoginMapper(this))
                .subscribe(new SmsLoginObserver(this));

    }

    /**
     * Left empty because startLogin starts no activity, so this provider has no result to read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
