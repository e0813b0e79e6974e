/*
 * Keeps three counter text views from a layout for the subclass that maps them. The border view
 * and the three label views are taken by position but not stored in fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class CountersBindingBase extends ViewDataBinding {

  public final TextView likeCount;

  public final TextView downloadCount;

  public final TextView shareCount;

  public CountersBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView likeCount, View rightBorder, TextView downloadCount, TextView shareCount,
      TextView likeLabel, TextView downloadLabel, TextView shareLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.likeCount = likeCount;
    this.downloadCount = downloadCount;
    this.shareCount = shareCount;
  }
}
