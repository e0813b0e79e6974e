/*
 * Inverse half of the input dialog's two-way text binding: on each text change it copies
 * inputText's current text into viewModel.value, and does nothing while the view model or its
 * value field is null.
 */
package app.ui.binding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;

import app.dialog.InputDialog;

public class InputTextListener implements InverseBindingListener {
  public final InputDialogBindingImpl binding;

  public InputTextListener(InputDialogBindingImpl binding) {
    this.binding = binding;
  }

  @Override
  public void onChange() {
    // Inverse of viewModel.value
    String callbackArg_0 = binding.inputText.getText().toString();
    InputDialog viewModel = binding.viewModel;
    if (viewModel != null) {
      ObservableField<String> value = viewModel.value;
      if (value != null) {
        value.set(callbackArg_0);
      }
    }
  }
}
