/*
 * Abstract data-binding holder for a layout whose only exposed view is a MaterialButton, which the
 * concrete subclass supplies from the inflated hierarchy.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

public abstract class ActionButtonBinding extends ViewDataBinding {
  public final MaterialButton button;

  public ActionButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton button) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
  }
}
