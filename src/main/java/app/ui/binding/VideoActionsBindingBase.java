/*
 * Keeps the text and animation views of a video action row. The constructor stores six views, then
 * gives three of them second names: likeLottie, downloadLottie and quickShare refer to the same
 * objects as likeAnimation, downloadAnimation and commentCount.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class VideoActionsBindingBase extends ViewDataBinding {

  public final AppCompatTextView download;

  public final LottieAnimationView downloadAnimation;

  public final AppCompatTextView like;

  public final LottieAnimationView likeAnimation;

  public final AppCompatTextView commentCount;

  public final AppCompatTextView share;

  /** The same views under their ids' names (like_lottie, download_lottie, quick_share). */
  public final LottieAnimationView likeLottie;

  public final LottieAnimationView downloadLottie;

  public final AppCompatTextView quickShare;

  public VideoActionsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView downloadCount, LottieAnimationView downloadIcon,
      AppCompatTextView likeCount, LottieAnimationView likeIcon, AppCompatTextView commentCount,
      AppCompatTextView shareCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.download = downloadCount;
    this.downloadAnimation = downloadIcon;
    this.like = likeCount;
    this.likeAnimation = likeIcon;
    this.commentCount = commentCount;
    this.share = shareCount;
    this.likeLottie = likeIcon;
    this.downloadLottie = downloadIcon;
    // quickShare and commentCount are one view, so a change made through either field affects the
    // same widget.
    this.quickShare = commentCount;
  }
}
