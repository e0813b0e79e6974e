/*
 * Rx subscriber that opens the gallery through the view model when it receives true; false does
 * nothing.
 */
package app.profile.avatar;

import androidx.fragment.app.FragmentActivity;

import app.observer.SafeObserver;

public final class ProfileSaveSubscriber extends SafeObserver {
    public final FragmentActivity activity;
    public final AvatarViewModel viewModel;

    public ProfileSaveSubscriber(AvatarViewModel avatarViewModel, FragmentActivity fragmentActivity) {
        this.viewModel = avatarViewModel;
        this.activity = fragmentActivity;
    }

    @Override
    public void onNext(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            // The held activity is what openGallery receives, so the gallery is started from that
            // activity.
            this.viewModel.openGallery(this.activity);
        }
    }
}
