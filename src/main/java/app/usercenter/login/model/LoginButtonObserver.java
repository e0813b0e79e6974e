/*
 * Mirrors the login state LiveData onto the two SignInButton views of the login binding. State 1
 * turns signInButton on, and state 2 turns signUpButton on. Any other value, including null and
 * the 0 set after success or error, turns both off. In states 1 and 2 only one button is updated,
 * so the other keeps its previous flag.
 */
package app.usercenter.login.model;

import androidx.lifecycle.Observer;

import com.uc.vidchat.business.usercenter.login.LoginActivity;
import com.uc.vidchat.common.widget.SignInButton;

import app.ui.binding.SignInBaseBinding;

import kotlin.jvm.internal.Intrinsics;

public final class LoginButtonObserver implements Observer<Integer> {

    public LoginButtonObserver(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onChanged(Integer loginState) {
        // Starts true; only the fallback branch clears it, so the one setSignedIn call at the end
        // serves all three cases.
        boolean signedIn = true;
        SignInButton signInButton;
        if (loginState == null || loginState.intValue() != 1) {
            SignInBaseBinding binding;
            if (loginState == null || loginState.intValue() != 2) {
                // Neither button is active: reset the first one, then the second one below
                SignInBaseBinding firstBinding = LoginActivity.getBinding(this.activity);
                if (firstBinding == null) {
                    Intrinsics.throwNpe();
                }
                SignInButton firstButton = firstBinding.signInButton;
                signedIn = false;
                firstButton.setSignedIn(false);
                binding = LoginActivity.getBinding(this.activity);
                if (binding == null) {
                    Intrinsics.throwNpe();
                }
            } else {
                binding = LoginActivity.getBinding(this.activity);
                if (binding == null) {
                    Intrinsics.throwNpe();
                }
            }
            // Reached for state 2 with signedIn true, or for the fallback with signedIn false
            // after signInButton was already reset.
            signInButton = binding.signUpButton;
        } else {
            SignInBaseBinding binding = LoginActivity.getBinding(this.activity);
            if (binding == null) {
                Intrinsics.throwNpe();
            }
            signInButton = binding.signInButton;
        }
        signInButton.setSignedIn(signedIn);
    }

    public final LoginActivity activity;
}
