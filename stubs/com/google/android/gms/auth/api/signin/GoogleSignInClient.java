// Stand-in for Google Play services (sign-in service, not served). The sign-in intent carries the
// account that a run or test picked (GoogleSignIn.pickedIdToken), or an error status when none is
// picked or GoogleSignIn.nextStatusCode asks for one; the host returns that intent as the result.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage(context.getPackageName());
        intent.putExtra("server_client_id", options.getServerClientId());
        String token = GoogleSignIn.pickedIdToken;
        int status = GoogleSignIn.nextStatusCode;
        if (token != null && status == 0) {
            intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token);
        }
        intent.putExtra(GoogleSignIn.EXTRA_STATUS, token == null && status == 0 ? 12501 : status);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return new Task<>(null, null);
    }
}
