// Stand-in for Google Play services (sign-in service, not served): builds the client and reads
// the sign-in result back from the result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_STATUS = "status";

    /** The id token of the account the next sign-in hands out; null fails the sign-in. */
    public static volatile String pickedIdToken;
    /** A status code (non-zero) the next sign-in fails with. */
    public static volatile int nextStatusCode;

    static volatile GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        int status = data.getIntExtra(EXTRA_STATUS, 8);
        String token = data.getStringExtra(EXTRA_ID_TOKEN);
        if (status != 0 || token == null) {
            return new Task<>(null, new ApiException(new Status(status != 0 ? status : 8)));
        }
        signedIn = new GoogleSignInAccount(token);
        return new Task<>(signedIn, null);
    }
}
