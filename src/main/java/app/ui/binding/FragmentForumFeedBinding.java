/*
 * Gives the forum page's layout a binding type of its own, adding only a typed inflate to what
 * UserProfileBaseBinding already holds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.uc.vidchat.R;

/** The forum page's binding under the name that its fragment inflates it by. */
public class FragmentForumFeedBinding extends UserProfileBaseBinding {
  public FragmentForumFeedBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }

  public static FragmentForumFeedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // DataBindingUtil infers the return type from this method's signature, so the binding
    // generated for fragment_forum_feed must be this class, or the cast fails at run time.
    return DataBindingUtil.inflate(inflater, R.layout.fragment_forum_feed, parent, attachToParent);
  }
}
