/*
 * Rx subscriber for a profile update that reports the outcome through the view model's
 * errorCodeLive and uploadingLive: success posts 20000, and failures post a code chosen from
 * network state and exception type.
 */
package app.profile.avatar;

import app.device.DeviceInfo;
import app.observer.SafeObserver;

import account.login.error.LoginException;

import com.uc.vidchat.business.account.core.data.entity.ClassifiedUserData;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileUpdateSubscriber extends SafeObserver {
    public final AvatarViewModel viewModel;

    public ProfileUpdateSubscriber(AvatarViewModel avatarViewModel) {
        this.viewModel = avatarViewModel;
    }

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            this.viewModel.uploadingLive.setValue(true);
            super.onError(e);
            // The network check comes first, so a LoginException raised while offline still yields
            // 4, not its own code; online, a LoginException gives getExceptionCode and any other
            // error gives 40098.
            if (!DeviceInfo.isNetworkAvailable()) {
                this.viewModel.errorCodeLive.setValue(4L);
            } else if (e instanceof LoginException) {
                this.viewModel.errorCodeLive.setValue(((LoginException) e).getExceptionCode());
            } else {
                this.viewModel.errorCodeLive.setValue(40098L);
            }
        } else {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        }
    }

    @Override
    public void onNext(Object obj) {
        ClassifiedUserData classifiedUserData = (ClassifiedUserData) obj;
        if (classifiedUserData != null) {
            // setValue requires the main thread, so results must be delivered there.
            this.viewModel.errorCodeLive.setValue(20000L);
            this.viewModel.uploadingLive.setValue(false);
            return;
        }
        Intrinsics.checkNotNullParameter(classifiedUserData, "o");
        throw null;
    }
}
