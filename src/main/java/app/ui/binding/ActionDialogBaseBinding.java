package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.uc.vidchat.R;

/**
 * The confirm dialog's views (layout 2131492944): title, message, and the ok and cancel buttons
 * that the dialog listens to.
 */
public class ActionDialogBaseBinding extends ViewsBinding {
  public final TextView titleText;
  public final TextView messageText;
  public final TextView confirmButton;
  public final TextView cancelButton;

  public ActionDialogBaseBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    this.titleText = root.findViewById(R.id.title_text);
    this.messageText = root.findViewById(R.id.messageView);
    this.confirmButton = root.findViewById(R.id.text_ok);
    this.cancelButton = root.findViewById(R.id.text_cancel);
    invalidateAll();
  }

  @Override
  public View[] clickViews() {
    return new View[] {confirmButton, cancelButton};
  }
}
