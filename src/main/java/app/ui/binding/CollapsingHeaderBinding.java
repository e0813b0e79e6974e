/*
 * Holds the views of a page with a collapsing app bar header: an avatar, name and subtitle texts,
 * two follow buttons, an action button, a progress bar and a list below the toolbar. It declares
 * state, content-visibility and presenter variables, and a concrete subclass supplies their
 * binding logic. setViewModel is a second entry point that forwards to setPresenter, so both names
 * reach the same layout variable.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.uc.vidchat.common.widget.FollowButton;

import app.feed.state.Resource;
import app.forum.feed.ForumViewModel;

public abstract class CollapsingHeaderBinding extends ViewDataBinding {
  // fields
  public final AppBarLayout appbar;
  public final CollapsingToolbarLayout collapsingToolbar;
  public final ProgressBar progressBar;
  public final MaterialButton actionButton;
  public final RecyclerView recyclerView;
  public final androidx.appcompat.widget.AppCompatTextView nameText;
  public final androidx.appcompat.widget.AppCompatTextView subtitleText;
  public final RoundedImageView avatarImage;
  public final ConstraintLayout header;
  public final FollowButton followButton;
  public final FollowButton secondaryFollowButton;
  public final Toolbar toolbar;
  // bindings
  public boolean mShowingContent;
  public Resource mState;

  public CollapsingHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, CollapsingToolbarLayout collapsingToolbar, ProgressBar progressBar,
      MaterialButton actionButton, RecyclerView recyclerView,
      androidx.appcompat.widget.AppCompatTextView nameText,
      androidx.appcompat.widget.AppCompatTextView subtitleText, RoundedImageView avatarImage,
      ConstraintLayout header, FollowButton followButton, FollowButton secondaryFollowButton,
      Toolbar toolbar) {
    // None of these views is an included layout, so no setContainedBinding call follows, unlike in
    // BasePageBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.collapsingToolbar = collapsingToolbar;
    this.progressBar = progressBar;
    this.actionButton = actionButton;
    this.recyclerView = recyclerView;
    this.nameText = nameText;
    this.subtitleText = subtitleText;
    this.avatarImage = avatarImage;
    this.header = header;
    this.followButton = followButton;
    this.secondaryFollowButton = secondaryFollowButton;
    this.toolbar = toolbar;
  }

  /**
   * Each setter is abstract so that the subclass can also mark its dirty flags and request a
   * rebind, as CommentPageBinding does for its own setters.
   */
  public abstract void setState(Resource State);

  public abstract void setShowingContent(boolean isShowingContent);

  /**
   * There is no presenter field here, so whatever setPresenter keeps is decided by the
   * implementing subclass.
   */
  public abstract void setPresenter(ForumViewModel Presenter);

  /** Sets the page's view model, the layout's presenter variable. */
  public void setViewModel(ForumViewModel viewModel) {
    setPresenter(viewModel);
  }

}
