/*
 * Click listener that closes the login screen by finishing the activity given at construction; the
 * clicked view is ignored.
 */
package app.usercenter.login.model;

import android.view.View;

import com.uc.vidchat.business.usercenter.login.LoginActivity;

public final class CloseClickListener implements View.OnClickListener {

    public CloseClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public final LoginActivity activity;
}
