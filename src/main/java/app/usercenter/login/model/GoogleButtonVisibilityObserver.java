/*
 * Shows or hides the Google sign-in button as the Google Play availability LiveData changes; the
 * values come from LoginViewModel.checkGooglePlayAvailable. The binding is fetched through
 * LoginActivity.getBinding on every change, so it must be set before the first value arrives or
 * throwNpe fires.
 */
package app.usercenter.login.model;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.uc.vidchat.business.usercenter.login.LoginActivity;

import app.ui.binding.SignInBaseBinding;

import kotlin.jvm.internal.Intrinsics;

public final class GoogleButtonVisibilityObserver implements Observer<Boolean> {

    public GoogleButtonVisibilityObserver(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onChanged(Boolean available) {
        SignInBaseBinding binding = LoginActivity.getBinding(this.activity);
        if (binding == null) {
            Intrinsics.throwNpe();
        }
        // signUpButton is the view toggled here; LoginButtonObserver drives the same field for
        // login state 2.
        ViewGroup googleButton = binding.signUpButton;
        Intrinsics.checkExpressionValueIsNotNull(googleButton, "mDataBinding!!.googleSignIn");
        Intrinsics.checkExpressionValueIsNotNull(available, "it");
        // A null value fails the check above. View.GONE means a hidden button takes no layout
        // space.
        googleButton.setVisibility(available.booleanValue() ? View.VISIBLE : View.GONE);
    }

    public final LoginActivity activity;
}
