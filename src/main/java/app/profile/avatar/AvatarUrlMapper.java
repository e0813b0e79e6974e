/*
 * Rx mapping step that writes each incoming avatar URL into a held UserProfile and returns
 * AccountManager2's upload of that profile.
 */
package app.profile.avatar;

import app.account.manager.AccountManager2;
import app.account.request.UserProfile;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

public final class AvatarUrlMapper<T, R> implements Function {
    public final UserProfile profileData;

    public AvatarUrlMapper(UserProfile userProfile) {
        this.profileData = userProfile;
    }

    @Override
    public Object apply(Object obj) {
        String avatarUrl = (String) obj;
        if (avatarUrl != null) {
            // The same UserProfile instance is changed in place, so each URL overwrites the
            // previous one before its upload.
            this.profileData.setAvatarUrl(avatarUrl);
            return AccountManager2.Companion.getInstance().uploadUserData(this.profileData);
        } else {
            Intrinsics.checkNotNullParameter(avatarUrl, "t");
            throw null;
        }
    }
}
