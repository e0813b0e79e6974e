/*
 * Keeps the done button's enabled state in step with a Boolean LiveData for the profile edit
 * activity.
 */
package app.profile.avatar;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.ui.binding.ProfileEditBindingBase;

import com.uc.vidchat.business.usercenter.profile.ProfileEditActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DoneButtonObserver implements Observer<Boolean> {
    public final ProfileEditActivity activity;

    public DoneButtonObserver(ProfileEditActivity profileEditActivity) {
        this.activity = profileEditActivity;
    }

    @Override
    public void onChanged(Boolean isConfirmed) {
        TextView textView;
        // The activity's binding must already exist; a null binding throws rather than skipping
        // the update.
        ProfileEditBindingBase binding = ProfileEditActivity.getBinding(this.activity);
        if (binding != null) {
            textView = binding.done;
            Intrinsics.checkExpressionValueIsNotNull(textView, "mDataBinding!!.done");
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
        // A null value counts as false, so the button stays disabled until true is posted.
        textView.setEnabled(isConfirmed != null ? isConfirmed.booleanValue() : false);
    }
}
