package app.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** The message dialog's views (layout 2131492943): a progress indicator and nothing to bind. */
public class ProgressBaseBinding extends ViewsBinding {
  public ProgressBaseBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    invalidateAll();
  }
}
