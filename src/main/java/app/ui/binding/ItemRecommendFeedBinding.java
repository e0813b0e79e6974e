/*
 * Gives the video product item layout a second binding type for the forum list and adds only a
 * typed inflate. Every view and both nested bindings are passed through the constructor and held
 * by VideoProductItemBinding.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.button.MaterialButton;
import com.uc.vidchat.common.widget.DoubleLikeView;
import com.uc.vidchat.common.widget.FollowButton;

/**
 * The video product item's binding under the name that the forum list inflates it by.
 */
public abstract class ItemRecommendFeedBinding extends VideoProductItemBinding {
  public ItemRecommendFeedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DoubleLikeView doubleLikeView, FollowButton followButton, MaterialButton forumButton,
      PlayerView playerView, AppCompatTextView title, AppCompatImageView coverImage,
      VideoActionsBindingBase interactionBinding, CommentsBindingBase commentBinding) {
    // Forwards the given views and nested bindings to the parent constructor unchanged and in the
    // same order. This class keeps no fields of its own.
    super(_bindingComponent, _root, _localFieldCount, doubleLikeView, followButton, forumButton,
        playerView, title, coverImage, interactionBinding, commentBinding);
  }

  public static ItemRecommendFeedBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Inflates item_video_product_detail, and DataBindingUtil's inferred cast succeeds only if
    // that layout's binding is this class. When attachToRoot is false, root only lends layout
    // params.
    return DataBindingUtil.inflate(inflater, R.layout.item_video_product_detail, root, attachToRoot);
  }
}
