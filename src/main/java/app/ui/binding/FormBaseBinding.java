package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.uc.vidchat.R;

/**
 * The link-edit dialog's views (layout 2131492950): one field per push-link key, in the order of
 * the keys' names (input1 content ... input13 vibrate), and the ok and cancel buttons.
 */
public class FormBaseBinding extends ViewsBinding {
  public final EditText input1;
  public final EditText input2;
  public final EditText input3;
  public final EditText input4;
  public final EditText input5;
  public final EditText input6;
  public final EditText input7;
  public final EditText input8;
  public final EditText input9;
  public final EditText input10;
  public final EditText input11;
  public final EditText input12;
  public final EditText input13;
  public final TextView confirmButton;
  public final TextView cancelButton;

  public FormBaseBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    this.input1 = root.findViewById(R.id.link_content);
    this.input2 = root.findViewById(R.id.link_icon);
    this.input3 = root.findViewById(R.id.link_item_id);
    this.input4 = root.findViewById(R.id.link_light);
    this.input5 = root.findViewById(R.id.link_show_delay);
    this.input6 = root.findViewById(R.id.link_show_end_time);
    this.input7 = root.findViewById(R.id.link_show_occasion);
    this.input8 = root.findViewById(R.id.link_show_time);
    this.input9 = root.findViewById(R.id.link_sound);
    this.input10 = root.findViewById(R.id.link_style);
    this.input11 = root.findViewById(R.id.link_title);
    this.input12 = root.findViewById(R.id.link_url);
    this.input13 = root.findViewById(R.id.link_vibrate);
    this.confirmButton = root.findViewById(R.id.text_ok);
    this.cancelButton = root.findViewById(R.id.text_cancel);
    invalidateAll();
  }

  @Override
  public View[] clickViews() {
    return new View[] {confirmButton, cancelButton};
  }
}
