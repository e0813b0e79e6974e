/*
 * Sets up the profile edit form once its views exist: the name field's text is aligned after its
 * prefix label, the bio hint is set, focus listeners go on both fields, and account info is
 * observed so the form is filled whenever it changes. Everything happens in run, against the
 * binding and activity given at construction.
 */
package app.profile.avatar;

import com.uc.vidchat.R;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.binding.ProfileEditBindingBase;

import com.uc.vidchat.business.usercenter.profile.ProfileEditActivity;

import kotlin.jvm.internal.Intrinsics;

import unnamed.FocusToggleListener;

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
        EditText nameEdit = profileEditBindingBase.nameEdit;
        TextView prefix = profileEditBindingBase.nameEditPrefix;
        Intrinsics.checkExpressionValueIsNotNull(prefix, "nameEditPrefix");
        // getWidth is zero before the first layout pass, so run must execute after the prefix has
        // been measured or the name text will overlap it.
        int width = prefix.getWidth();
        EditText rightPaddingSource = this.binding.nameEdit;
        Intrinsics.checkExpressionValueIsNotNull(rightPaddingSource, "nameEdit");
        // Left padding becomes the prefix width and right padding is kept, while top and bottom
        // are reset to zero; a 120px prefix gives padding (120, 0, right, 0).
        nameEdit.setPadding(width, 0, rightPaddingSource.getPaddingRight(), 0);
        EditText descEdit = profileEditBindingBase.descEdit;
        Intrinsics.checkExpressionValueIsNotNull(descEdit, "descEdit");
        descEdit.setHint(this.activity.getResources().getString(R.string.profile_bio_hint));
        EditText nameFocusEdit = profileEditBindingBase.nameEdit;
        Intrinsics.checkExpressionValueIsNotNull(nameFocusEdit, "nameEdit");
        nameFocusEdit.setOnFocusChangeListener(new FocusToggleListener(0, this));
        EditText descFocusEdit = profileEditBindingBase.descEdit;
        Intrinsics.checkExpressionValueIsNotNull(descFocusEdit, "descEdit");
        descFocusEdit.setOnFocusChangeListener(new FocusToggleListener(1, this));
        AvatarViewModel viewModel = ProfileEditActivity.getViewModel(this.activity);
        if (viewModel != null) {
            // With the activity as lifecycle owner the observer is removed when the activity is
            // destroyed; a null view model throws.
            viewModel.getAccountInfo().observe(this.activity, new ProfileInfoObserver(this));
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
