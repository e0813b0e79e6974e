/*
 * Declares the views of a recommendation feed screen, including two included layouts held as child
 * bindings, and three bound variables: an expanded flag, a Resource item and a feed view model.
 * The subclass fills the views and implements the item and expanded setters. The view model has
 * only a getter here, and all fields are public so the subclass can write them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.feed.holder.VideoFeedViewModel;
import app.feed.state.Resource;
import com.uc.vidchat.business.recommend.TrackSlideLeftConstraintLayout;

public abstract class RecommendBindingBase extends ViewDataBinding {

  public final CommentRegionBinding commentRegion;

  public final ProgressBar loadingBar;

  public final OfflinePageErrorBinding errorBinding;

  public final AppCompatImageView backButton;

  public final TrackSlideLeftConstraintLayout slideLayout;

  public final ProgressBar progressIndicator;

  public final ViewPager2 pager;

  public final AppCompatTextView title;

  public final AppCompatImageView moreButton;

  public final android.widget.LinearLayout titleLayout;

  public boolean mExpanded;

  public Resource mItem;

  public VideoFeedViewModel mViewModel;

  public RecommendBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      CommentRegionBinding commentRegion, ProgressBar loadingBar,
      OfflinePageErrorBinding errorBinding, AppCompatImageView backButton,
      TrackSlideLeftConstraintLayout slideLayout, ProgressBar progressIndicator, ViewPager2 pager,
      AppCompatTextView title, AppCompatImageView moreButton, android.widget.LinearLayout titleLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commentRegion = commentRegion;
    // Registers each included binding as contained by this one right after storing it, so the
    // parent's pass drives the child's bindings through executeBindingsOn.
    setContainedBinding(this.commentRegion);
    this.loadingBar = loadingBar;
    this.errorBinding = errorBinding;
    setContainedBinding(this.errorBinding);
    this.backButton = backButton;
    this.slideLayout = slideLayout;
    this.progressIndicator = progressIndicator;
    this.pager = pager;
    this.title = title;
    this.moreButton = moreButton;
    this.titleLayout = titleLayout;
  }

  /**
   * Returns whatever was last stored in mViewModel; it is null until something assigns it.
   */
  public VideoFeedViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setItem(Resource Item);

  public abstract void setExpanded(boolean Expanded);
}
