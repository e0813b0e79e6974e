/*
 * Observes the avatar URL and shows it in the user center header. A null or blank URL shows the
 * bundled default head image. Otherwise Glide loads the URL into the avatar view, with a
 * transparent placeholder.
 */
package app.feed.usercenter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;

import app.ui.binding.ProfileHeaderBaseBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.uc.vidchat.R;
import com.uc.vidchat.business.usercenter.UserCenterFragment;

import kotlin.text.StringsKt;

/**
 * Listens to avatar url changes.
 */
public final class AvatarObserver implements Observer<String> {
    public final UserCenterFragment userCenterFragment;

    @Override
    public void onChanged(String avatarUrl) {
        // AvatarUrlSubscriber posts "" on error, which lands here and shows the default image.
        if (avatarUrl == null || StringsKt.isBlank(avatarUrl)) {
            ProfileHeaderBaseBinding binding = UserCenterFragment.getBinding(userCenterFragment);
            binding.avatar.setImageResource(R.drawable.ic_usercenter_head);
        } else {
            ProfileHeaderBaseBinding binding = UserCenterFragment.getBinding(userCenterFragment);
            Context context;
            // Glide.with(view) ties the request to that view's lifecycle.
            RequestBuilder<Drawable> requestBuilder = (RequestBuilder<Drawable>) Glide.with(binding.avatar)
                    .load(avatarUrl)
                    .placeholder(
                        new ColorDrawable(
                            ResourcesCompat.getColor(
                                userCenterFragment.getResources(),
                                R.color.transparent,
                                (context = userCenterFragment.getContext()) != null ? context.getTheme() : null
                            )
                        )
                    );
            ProfileHeaderBaseBinding targetBinding = UserCenterFragment.getBinding(userCenterFragment);
            requestBuilder.into(targetBinding.avatar);
        }
    }

    public AvatarObserver(UserCenterFragment userCenterFragment) {
        this.userCenterFragment = userCenterFragment;
    }
}
