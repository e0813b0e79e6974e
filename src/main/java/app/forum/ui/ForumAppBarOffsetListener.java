package app.forum.ui;

import com.uc.vidchat.R;
import android.content.res.ColorStateList;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import app.packages.CommonUtils;
import app.ui.binding.UserProfileBaseBinding;
import app.display.DensityUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Changes the back icon tint and crossfades the expanded and collapsed join buttons as the app bar
 * scrolls. The offset verticalOffset is 0 when fully expanded and grows more negative as the bar
 * collapses.
 */
public final class ForumAppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public final ForumFeedFragment fragment;
    public final UserProfileBaseBinding binding;

    @Override
    public final void onOffsetChanged(
            AppBarLayout appBarLayout, int verticalOffset) {

        // Once the bar has collapsed by more than 45 dp, the back icon takes the other tint. Both
        // colors are resolved again on every callback.
        if (verticalOffset < -(float) DensityUtils.dpToPx(45.0f)) {
            MaterialButton backButton = binding.forumBack;
            Intrinsics.checkExpressionValueIsNotNull(backButton, "forumBack");
            backButton.setIconTint(ColorStateList
                    .valueOf(ContextCompat.getColor(this.fragment.requireContext(), R.color.forum_back_icon_expanded)));

        } else {
            MaterialButton backButton = binding.forumBack;
            Intrinsics.checkExpressionValueIsNotNull(backButton, "forumBack");
            backButton.setIconTint(ColorStateList
                    .valueOf(ContextCompat.getColor(this.fragment.requireContext(), R.color.white_text)));

        }
        // Past the fade offset only the collapsed button shows, and it gains 0.01 alpha per pixel
        // beyond the offset. With an offset of 40 px and verticalOffset = -90, alpha is 0.5.
        if (verticalOffset < -CommonUtils.getJoinBtnMiddleValue(this.fragment)) {
            float collapseAlpha = (-verticalOffset - CommonUtils.getJoinBtnMiddleValue(this.fragment)) / 100.0F;
            FrameLayout collapseForAlpha = binding.forumJoinButtonCollapse;
            Intrinsics.checkExpressionValueIsNotNull(collapseForAlpha, "forumJoinButtonCollapse");
            collapseForAlpha.setAlpha(collapseAlpha);
            FrameLayout collapseForEnable = binding.forumJoinButtonCollapse;
            Intrinsics.checkExpressionValueIsNotNull(collapseForEnable, "forumJoinButtonCollapse");
            collapseForEnable.setEnabled(true);
            FrameLayout expandForAlpha = binding.forumJoinButtonExpand;
            Intrinsics.checkExpressionValueIsNotNull(expandForAlpha, "forumJoinButtonExpand");
            expandForAlpha.setAlpha(0.0f);
            FrameLayout expandForEnable = binding.forumJoinButtonExpand;
            Intrinsics.checkExpressionValueIsNotNull(expandForEnable, "forumJoinButtonExpand");
            expandForEnable.setEnabled(false);
            return;
        }

        // Otherwise the expanded button fades linearly as (offset + verticalOffset) / offset,
        // giving 1 at verticalOffset = 0. With an offset of 40 px and verticalOffset = -10, alpha
        // is 0.75. Exactly one of the two buttons is enabled at a time.
        float expandAlpha = (CommonUtils.getJoinBtnMiddleValue(this.fragment) + verticalOffset) / CommonUtils.getJoinBtnMiddleValue(
                this.fragment);
        FrameLayout collapseForAlpha = binding.forumJoinButtonCollapse;
        Intrinsics.checkExpressionValueIsNotNull(collapseForAlpha, "forumJoinButtonCollapse");
        collapseForAlpha.setAlpha(0.0f);
        FrameLayout collapseForEnable = binding.forumJoinButtonCollapse;
        Intrinsics.checkExpressionValueIsNotNull(collapseForEnable, "forumJoinButtonCollapse");
        collapseForEnable.setEnabled(false);
        FrameLayout expandForAlpha = binding.forumJoinButtonExpand;
        Intrinsics.checkExpressionValueIsNotNull(expandForAlpha, "forumJoinButtonExpand");
        expandForAlpha.setAlpha(expandAlpha);
        FrameLayout expandForEnable = binding.forumJoinButtonExpand;
        Intrinsics.checkExpressionValueIsNotNull(expandForEnable, "forumJoinButtonExpand");
        expandForEnable.setEnabled(true);
    }

    public ForumAppBarOffsetListener(
            UserProfileBaseBinding userProfileBaseBinding, ForumFeedFragment forumFeedFragment) {
        this.binding = userProfileBaseBinding;
        this.fragment = forumFeedFragment;
    }
}
