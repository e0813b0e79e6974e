/*
 * Declares the view handles and bound variables shared by detail-style pages: a back button, a
 * title bar, a pager, two progress bars, a content layout and two included layouts, the comment
 * region and the offline error page. A concrete subclass maps the inflated views into this
 * constructor and implements setState and setShowingContent, which decide what those views show.
 * The presenter is a plain field that the subclass assigns directly.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.detail.DetailViewModel;
import app.feed.state.Resource;

public abstract class BasePageBinding extends ViewDataBinding {
  // fields
  public final androidx.appcompat.widget.AppCompatImageButton back;
  public final CommentRegionBinding commentRegion;
  public final ViewPager2 viewPager;
  public final ProgressBar progressBar;
  public final OfflinePageErrorBinding errorPage;
  public final ConstraintLayout contentLayout;
  public final ProgressBar loadingProgress;
  public final androidx.appcompat.widget.AppCompatTextView title;
  public final android.widget.LinearLayout titleBar;
  // bindings
  public boolean mShowingContent;
  /**
   * Last Resource passed to setState; CommentPageBinding reads its status on each rebind.
   */
  public Resource mState;
  public DetailViewModel presenter;

  public BasePageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.appcompat.widget.AppCompatImageButton back, CommentRegionBinding
      commentRegion, ViewPager2 viewPager, ProgressBar progressBar, OfflinePageErrorBinding
      errorPage, ConstraintLayout contentLayout, ProgressBar loadingProgress,
      androidx.appcompat.widget.AppCompatTextView title, android.widget.LinearLayout titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.commentRegion = commentRegion;
    // Registering the included comment region as a contained binding links it to this binding as
    // its container; the error page is registered the same way below.
    setContainedBinding(this.commentRegion);
    this.viewPager = viewPager;
    this.progressBar = progressBar;
    this.errorPage = errorPage;
    setContainedBinding(this.errorPage);
    this.contentLayout = contentLayout;
    this.loadingProgress = loadingProgress;
    this.title = title;
    this.titleBar = titleBar;
  }

  public abstract void setState(Resource State);

  public DetailViewModel getPresenter() {
    return presenter;
  }

  public abstract void setShowingContent(boolean isShowingContent);

}
