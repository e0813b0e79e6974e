package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.uc.vidchat.R;

/**
 * The allow dialog's views (layout 2131492945): the confirm dialog's, plus the allow button and the
 * dividers shown beside the buttons that are shown.
 */
public class ActionDialogWideBaseBinding extends ActionDialogBaseBinding {
  public final TextView actionText;
  public final View firstDivider;
  public final View secondDivider;
  public final View thirdDivider;

  public ActionDialogWideBaseBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    this.actionText = root.findViewById(R.id.text_allow);
    this.firstDivider = root.findViewById(R.id.divider1);
    this.secondDivider = root.findViewById(R.id.divider2);
    this.thirdDivider = root.findViewById(R.id.divider3);
  }

  @Override
  public View[] clickViews() {
    return new View[] {confirmButton, cancelButton, actionText};
  }
}
