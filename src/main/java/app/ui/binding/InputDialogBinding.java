/*
 * Abstract binding for the input dialog layout. It exposes the confirm button and the text field
 * and holds the InputDialog as its view model. inflate creates it with no parent and unattached,
 * so attaching it is left to the caller.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.uc.vidchat.common.widget.IconView;

import app.dialog.InputDialog;

public abstract class InputDialogBinding extends ViewDataBinding {
  public final Button button3;

  public final EditText inputText;

  /**
   * Written by the subclass's setViewModel; stays null until then.
   */
  public InputDialog viewModel;

  public InputDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button3, EditText inputText, IconView iconView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button3 = button3;
    this.inputText = inputText;
  }

  public abstract void setViewModel(InputDialog viewModel);

  public static InputDialogBinding inflate(LayoutInflater inflater) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.input_dialog, null, false,
        DataBindingUtil.getDefaultComponent());
  }
}
