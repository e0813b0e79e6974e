/*
 * Turns fetched user data into a profile update on AccountManager2. The avatar URL, gender,
 * nickname and description from the base info are copied into a new UserProfile. applyProfile
 * merges that profile into an account, whose status is set to 2 before it goes to
 * updateAccountStatus. StatusConsumer ends with the same steps.
 */
package app.account.manager;

import com.uc.vidchat.business.account.core.data.entity.ClassifiedUserData;
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

import app.account.request.UserProfile;

import app.observer.SafeObserver;

import kotlin.jvm.internal.Intrinsics;

public final class BaseInfoSubscriber extends SafeObserver {
    public final AccountManager2 manager;

    public BaseInfoSubscriber(AccountManager2 accountManager2) {
        this.manager = accountManager2;
    }

    @Override
    public void onNext(Object obj) {
        ClassifiedUserData classifiedUserData = (ClassifiedUserData) obj;
        // Null data throws from the Kotlin null check, while data without base info is skipped and
        // nothing is updated.
        if (classifiedUserData != null) {
            if (classifiedUserData.getBaseInfo() != null) {
                UserProfile userProfile = new UserProfile();
                // getBaseInfo is read again before each field, and every read is null-checked, so
                // the profile is applied only when all four reads return base info.
                ClassifiedUserData.BaseInfo baseInfoForAvatar = classifiedUserData.getBaseInfo();
                if (baseInfoForAvatar != null) {
                    userProfile.setAvatarUrl(baseInfoForAvatar.getAvatarUrl());
                    ClassifiedUserData.BaseInfo baseInfoForGender = classifiedUserData.getBaseInfo();
                    if (baseInfoForGender != null) {
                        userProfile.setGender(baseInfoForGender.getGender());
                        ClassifiedUserData.BaseInfo baseInfoForNickName = classifiedUserData.getBaseInfo();
                        if (baseInfoForNickName != null) {
                            userProfile.setNickName(baseInfoForNickName.getNickName());
                            ClassifiedUserData.BaseInfo baseInfoForDescription = classifiedUserData.getBaseInfo();
                            if (baseInfoForDescription != null) {
                                userProfile.setDescription(baseInfoForDescription.getDescription());
                                AccountInfo account = AccountManager2.applyProfile(this.manager, userProfile);
                                // Status 2 is set on the merged account and then passed both as
                                // the status argument and inside the account itself.
                                account.setStatus(2);
                                this.manager.updateAccountStatus(account.getStatus(), account);
                                return;
                            }
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            return;
        }
        Intrinsics.checkNotNullParameter(null, "t");
        throw null;
    }
}
