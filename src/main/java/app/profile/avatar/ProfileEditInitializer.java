package app.profile.avatar;

import com.uc.vidchat.R;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.binding.ProfileEditBindingBase;

import com.uc.vidchat.business.usercenter.profile.ProfileEditActivity;

import kotlin.jvm.internal.Intrinsics;

import unnamed.FocusToggleListener;

/**
 * Sets up the profile edit form: name padding, description hint, focus listeners and the account
 * info subscription.
 */
public final class ProfileEditInitializer implements Runnable {
    public final ProfileEditBindingBase binding;
    public final ProfileEditActivity activity;

    public ProfileEditInitializer(ProfileEditBindingBase profileEditBindingBase, ProfileEditActivity profileEditActivity) {
        this.binding = profileEditBindingBase;
        this.activity = profileEditActivity;
    }

    @Override
    public final void run() {
        ProfileEditBindingBase profileEditBindingBase = this.binding;
        EditText editText = profileEditBindingBase.nameEdit;
        TextView textView = profileEditBindingBase.nameEditPrefix;
        Intrinsics.checkExpressionValueIsNotNull(textView, "nameEditPrefix");
        // getWidth() is 0 until the prefix has been laid out, so this must run after layout. For
        // example, a 120px prefix starts the name text at 120px.
        int width = textView.getWidth();
        EditText editText2 = this.binding.nameEdit;
        Intrinsics.checkExpressionValueIsNotNull(editText2, "nameEdit");
        // Top and bottom padding are forced to 0, while the existing right padding is kept.
        editText.setPadding(width, 0, editText2.getPaddingRight(), 0);
        EditText editText3 = profileEditBindingBase.descEdit;
        Intrinsics.checkExpressionValueIsNotNull(editText3, "descEdit");
        editText3.setHint(this.activity.getResources().getString(R.string.profile_bio_hint));
        EditText editText4 = profileEditBindingBase.nameEdit;
        Intrinsics.checkExpressionValueIsNotNull(editText4, "nameEdit");
        // The first argument tells the shared listener which field it is on: 0 for name, 1 for
        // description.
        editText4.setOnFocusChangeListener(new FocusToggleListener(0, this));
        EditText editText5 = profileEditBindingBase.descEdit;
        Intrinsics.checkExpressionValueIsNotNull(editText5, "descEdit");
        editText5.setOnFocusChangeListener(new FocusToggleListener(1, this));
        AvatarViewModel viewModel = ProfileEditActivity.getViewModel(this.activity);
        if (viewModel != null) {
            // Observing with the activity as owner stops the updates when the activity is
            // destroyed.
            viewModel.getAccountInfo().observe(this.activity, new ProfileInfoObserver(this));
        } else {
            // A missing view model is fatal here rather than skipped.
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
