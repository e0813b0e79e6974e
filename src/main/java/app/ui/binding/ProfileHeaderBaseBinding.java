package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.uc.vidchat.R;

import app.feed.usercenter.UserCenterViewModel;

/**
 * The "Me" page header (layout profile_header_base): the toolbar, the avatar, name and bio, the
 * sign-in entry, the three counters, the subtitle and the logout entry. The page fills them from
 * its account observer; userModel is the page's view model.
 */
public class ProfileHeaderBaseBinding extends ViewsBinding {
  public final Toolbar toolbar;
  public final ImageView avatar;
  public final TextView userName;
  public final TextView userDesc;
  public final TextView signIn;
  public final TextView postCount;
  public final TextView likeCount;
  public final TextView followerCount;
  public final TextView subtitle;
  public final TextView logoutEntry;

  public UserCenterViewModel userModel;

  public ProfileHeaderBaseBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    this.toolbar = root.findViewById(R.id.toolbar);
    this.avatar = root.findViewById(R.id.avatar);
    this.userName = root.findViewById(R.id.user_name);
    this.userDesc = root.findViewById(R.id.user_desc);
    this.signIn = root.findViewById(R.id.sign_in);
    this.postCount = root.findViewById(R.id.post_count);
    this.likeCount = root.findViewById(R.id.like_count);
    this.followerCount = root.findViewById(R.id.follower_count);
    this.subtitle = root.findViewById(R.id.subtitle);
    this.logoutEntry = root.findViewById(R.id.logout_entry);
    invalidateAll();
  }

  public void setUserModel(UserCenterViewModel userModel) {
    this.userModel = userModel;
  }
}
