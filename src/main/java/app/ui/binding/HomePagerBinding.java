/*
 * Binds the video feed tab. The constructor finds the pager once, and viewModel is a plain public
 * field that callers fill after inflating.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager2.widget.ViewPager2;

import com.uc.vidchat.R;

import app.forum.feed2.ForumViewModel;

/** The video feed tab (layout fragment_home_pager): one vertical pager of videos. */
public class HomePagerBinding extends ViewsBinding {
  public final ViewPager2 pager;

  /**
   * Nothing in this class sets or reads this field, so it stays null until a caller assigns it.
   */
  public ForumViewModel viewModel;

  public HomePagerBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    this.pager = root.findViewById(R.id.pager);
    invalidateAll();
  }

  public static HomePagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // When attachToParent is false, parent only supplies layout params, and the caller must add
    // the returned root itself.
    return DataBindingUtil.inflate(inflater, R.layout.fragment_home_pager, parent, attachToParent);
  }
}
