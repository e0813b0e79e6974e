/*
 * Shared base for the sign-in layout binding. It keeps the sign-in and sign-up buttons, the
 * privacy text and the toolbar as fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.uc.vidchat.common.widget.SignInButton;

public abstract class SignInBaseBinding extends ViewDataBinding {
    @NonNull
    public final SignInButton signInButton;
    @NonNull
    public final SignInButton signUpButton;
    @NonNull
    public final TextView privacy;
    @NonNull
    public final Toolbar toolbar;

    /**
     * localFieldCount goes to ViewDataBinding. SignInBinding passes 0 because it observes nothing.
     */
    public SignInBaseBinding(Object bindingComponent, View root, int localFieldCount, TextView divider1, View divider2, SignInButton signInButton, SignInButton signUpButton, ImageView logoView, TextView privacy, TextView divider3, Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.signInButton = signInButton;
        this.signUpButton = signUpButton;
        this.privacy = privacy;
        this.toolbar = toolbar;
    }
}
