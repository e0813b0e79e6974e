/*
 * Holds the views of a video product item and its bound product. inflate builds one from the
 * item_video_product_detail layout through the data binding library's default component. The
 * constructor stores eight view and included-layout references, then stores four of them again
 * under second names, so each pair of fields refers to the same object. setProduct is abstract,
 * and a subclass supplies how the product is bound.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.button.MaterialButton;
import com.uc.vidchat.common.widget.DoubleLikeView;
import com.uc.vidchat.common.widget.FollowButton;
import com.uc.vidchat.model.entity.VideoProduct;

public abstract class VideoProductItemBinding extends ViewDataBinding {
  // fields
  public final DoubleLikeView doubleLikeView;
  public final FollowButton followButton;
  public final MaterialButton forumButton;
  public final PlayerView playerView;
  public final androidx.appcompat.widget.AppCompatTextView title;
  public final androidx.appcompat.widget.AppCompatImageView coverImage;
  public final VideoActionsBindingBase interactionBinding;
  public final CommentsBindingBase commentBinding;
  /** The same views under the names that the feed holders use (ids join_button, video_cover). */
  public final FollowButton joinButton;
  public final MaterialButton openForumFeed;
  public final androidx.appcompat.widget.AppCompatImageView videoCover;
  public final VideoActionsBindingBase zoneInteraction;
  // bindings
  public VideoProduct product;

  public VideoProductItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DoubleLikeView doubleLikeView, FollowButton followButton, MaterialButton forumButton,
      PlayerView playerView, androidx.appcompat.widget.AppCompatTextView title,
      androidx.appcompat.widget.AppCompatImageView coverImage, VideoActionsBindingBase
      interactionBinding, CommentsBindingBase commentBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doubleLikeView = doubleLikeView;
    this.followButton = followButton;
    this.forumButton = forumButton;
    this.playerView = playerView;
    this.title = title;
    this.coverImage = coverImage;
    this.interactionBinding = interactionBinding;
    // Both included layouts are registered as contained bindings, which links each one to this
    // binding as its container.
    setContainedBinding(this.interactionBinding);
    this.commentBinding = commentBinding;
    setContainedBinding(this.commentBinding);
    // The aliases are assigned from the same parameters, so both names always reach the same view.
    // zoneInteraction needs no separate setContainedBinding call because it is the same binding
    // object as interactionBinding.
    this.joinButton = followButton;
    this.openForumFeed = forumButton;
    this.videoCover = coverImage;
    this.zoneInteraction = interactionBinding;
  }

  public abstract void setProduct(VideoProduct Product);

  public static VideoProductItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // inflateInternal inflates the layout and, when attachToRoot is true, attaches the result to
    // root.
    return ViewDataBinding.<VideoProductItemBinding>inflateInternal(inflater, R.layout.item_video_product_detail, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

}
