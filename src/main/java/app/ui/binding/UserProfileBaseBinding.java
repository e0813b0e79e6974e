package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.uc.vidchat.R;
import com.uc.vidchat.common.widget.FollowButton;

import app.forum.feed2.ForumViewModel;

/**
 * The forum page's views (layout fragment_forum_feed): the collapsing header with the forum's
 * avatar, brief and description, the back button, the join button in its expanded and collapsed
 * places, and the post list. The page's listeners know the back button as forumBack and the two
 * join buttons as followButton (expanded) and messageButton (collapsed).
 */
public class UserProfileBaseBinding extends ViewsBinding {
  public final View rootLayout;
  public final AppBarLayout appBar;
  public final CollapsingToolbarLayout forumCollapsingToolbar;
  public final ImageView avatar;
  public final TextView forumBrief;
  public final TextView forumDescription;
  public final MaterialButton backButton;
  public final MaterialButton forumBack;
  public final FollowButton forumJoinButtonExpand;
  public final FollowButton forumJoinButtonCollapse;
  public final FollowButton followButton;
  public final FollowButton messageButton;
  public final RecyclerView forumFeedList;

  public ForumViewModel viewModel;

  public UserProfileBaseBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    this.rootLayout = root;
    this.appBar = root.findViewById(R.id.app_bar);
    this.forumCollapsingToolbar = root.findViewById(R.id.forum_collapsing_toolbar);
    this.avatar = root.findViewById(R.id.avatar);
    this.forumBrief = root.findViewById(R.id.forum_brief);
    this.forumDescription = root.findViewById(R.id.forum_description);
    this.backButton = root.findViewById(R.id.back_button);
    this.forumBack = this.backButton;
    this.forumJoinButtonExpand = root.findViewById(R.id.forum_join_button_expand);
    this.forumJoinButtonCollapse = root.findViewById(R.id.forum_join_button_collapse);
    this.followButton = this.forumJoinButtonExpand;
    this.messageButton = this.forumJoinButtonCollapse;
    this.forumFeedList = root.findViewById(R.id.forum_feed_list);
    invalidateAll();
  }
}
