package app.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base for the bindings whose layouts bind no expressions: the subclass finds its views by id,
 * and variable 11, the handler that BaseDialogFragment sets, becomes the click listener of the
 * views that clickViews names on the next pass.
 */
public abstract class ViewsBinding extends ViewDataBinding {
  /** Variable id of the click handler. */
  public static final int HANDLER = 11;

  public Object handler;

  // 0x1: full rebind, 0x2: handler changed
  public long mDirtyFlags = 0x1L;

  public ViewsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
  }

  /** The views that the handler listens to; none by default. */
  public View[] clickViews() {
    return new View[0];
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId != HANDLER) {
      return false;
    }
    this.handler = variable;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(HANDLER);
    requestRebind();
    return true;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
    View.OnClickListener listener = handler instanceof View.OnClickListener ? (View.OnClickListener) handler : null;
    for (View view : clickViews()) {
      if (view != null) {
        view.setOnClickListener(listener);
      }
    }
  }
}
