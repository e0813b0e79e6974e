/*
 * Holds the input dialog's text field and its two buttons, all found once in the constructor.
 * clickViews returns the two buttons, confirm first, and leaves the text field out.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.uc.vidchat.R;

/** The input dialog's views (layout 2131492947): the text field and the ok and cancel buttons. */
public class InputDialogBaseBinding extends ViewsBinding {
  public final EditText edit;
  public final TextView confirmButton;
  public final TextView cancelButton;

  public InputDialogBaseBinding(DataBindingComponent bindingComponent, View root) {
    // root must be the dialog's own view tree. A missing id leaves its field null.
    super(bindingComponent, root);
    this.edit = root.findViewById(R.id.edit);
    this.confirmButton = root.findViewById(R.id.text_ok);
    this.cancelButton = root.findViewById(R.id.text_cancel);
    invalidateAll();
  }

  @Override
  public View[] clickViews() {
    return new View[] {confirmButton, cancelButton};
  }
}
