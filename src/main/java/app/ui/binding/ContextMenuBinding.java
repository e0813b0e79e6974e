/*
 * Abstract binding for the context-menu layout that holds its RecyclerView. inflate builds it
 * through the library's default component with no parent, so the root gets no parent layout params
 * and is not attached.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ContextMenuBinding extends ViewDataBinding {
  public final RecyclerView recyclerview;

  public ContextMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerview = recyclerview;
  }

  public static ContextMenuBinding inflate(LayoutInflater inflater) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.context_menu, null, false,
        DataBindingUtil.getDefaultComponent());
  }
}
