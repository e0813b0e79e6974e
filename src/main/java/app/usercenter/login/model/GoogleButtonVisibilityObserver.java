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
    public final void onChanged(Boolean bool) {
        SignInBaseBinding binding = LoginActivity.getBinding(this.activity);
        if (binding == null) {
            Intrinsics.throwNpe();
        }
        ViewGroup viewGroup = binding.signUpButton;
        Intrinsics.checkExpressionValueIsNotNull(viewGroup, "mDataBinding!!.googleSignIn");
        Intrinsics.checkExpressionValueIsNotNull(bool, "it");
        // A null value fails the check above. View.GONE means a hidden button takes no layout
        // space.
        viewGroup.setVisibility(bool.booleanValue() ? View.VISIBLE : View.GONE);
    }

    public final LoginActivity activity;
}
