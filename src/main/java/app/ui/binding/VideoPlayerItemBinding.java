/*
 * Holds the views of a video player item: a double-tap like view, a forum name button, a follow
 * button, the player, a cover image and the included interaction bar. It only stores these
 * references and leaves variables and binding logic to a subclass.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.button.MaterialButton;
import com.uc.vidchat.common.widget.DoubleLikeView;
import com.uc.vidchat.common.widget.FollowButton;

public abstract class VideoPlayerItemBinding extends ViewDataBinding {
  // fields
  public final DoubleLikeView likeView;
  public final MaterialButton forumName;
  public final FollowButton followButton;
  public final PlayerView player;
  public final androidx.appcompat.widget.AppCompatImageView coverImage;
  public final VideoActionsBindingBase interactionBinding;

  public VideoPlayerItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DoubleLikeView likeView, MaterialButton forumName, FollowButton followButton,
      PlayerView player, androidx.appcompat.widget.AppCompatImageView coverImage,
      VideoActionsBindingBase interactionBinding) {
    super(_bindingComponent, _root, _localFieldCount);
    this.likeView = likeView;
    this.forumName = forumName;
    this.followButton = followButton;
    this.player = player;
    this.coverImage = coverImage;
    this.interactionBinding = interactionBinding;
    // The interaction bar is registered as a contained binding, which links it to this binding as
    // its container.
    setContainedBinding(this.interactionBinding);
  }

}
