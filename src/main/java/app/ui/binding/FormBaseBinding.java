/*
 * Looks up the link-edit form's thirteen text fields and its two buttons once, in the constructor,
 * and keeps them as final public fields for callers to read and fill. clickViews hands back only
 * the two buttons, with confirm first.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.uc.vidchat.R;

/**
 * The link-edit dialog's views (layout 2131492950): one field per push-link key, in the order of
 * the keys' names (linkContent ... linkVibrate), and the ok and cancel buttons.
 */
public class FormBaseBinding extends ViewsBinding {
  public final EditText linkContent;
  public final EditText linkIcon;
  public final EditText linkItemId;
  public final EditText linkLight;
  public final EditText linkShowDelay;
  public final EditText linkShowEndTime;
  public final EditText linkShowOccasion;
  public final EditText linkShowTime;
  public final EditText linkSound;
  public final EditText linkStyle;
  public final EditText linkTitle;
  public final EditText linkUrl;
  public final EditText linkVibrate;
  public final TextView confirmButton;
  public final TextView cancelButton;

  /**
   * Every lookup searches the given root, so root must be the inflated form itself. An id missing
   * from that tree leaves its field null, and nothing here checks for it.
   */
  public FormBaseBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    this.linkContent = root.findViewById(R.id.link_content);
    this.linkIcon = root.findViewById(R.id.link_icon);
    this.linkItemId = root.findViewById(R.id.link_item_id);
    this.linkLight = root.findViewById(R.id.link_light);
    this.linkShowDelay = root.findViewById(R.id.link_show_delay);
    this.linkShowEndTime = root.findViewById(R.id.link_show_end_time);
    this.linkShowOccasion = root.findViewById(R.id.link_show_occasion);
    this.linkShowTime = root.findViewById(R.id.link_show_time);
    this.linkSound = root.findViewById(R.id.link_sound);
    this.linkStyle = root.findViewById(R.id.link_style);
    this.linkTitle = root.findViewById(R.id.link_title);
    this.linkUrl = root.findViewById(R.id.link_url);
    this.linkVibrate = root.findViewById(R.id.link_vibrate);
    this.confirmButton = root.findViewById(R.id.text_ok);
    this.cancelButton = root.findViewById(R.id.text_cancel);
    // Comes last in the constructor, once all fifteen view fields have been assigned.
    invalidateAll();
  }

  @Override
  public View[] clickViews() {
    // Builds a new array on each call, with confirm before cancel. The thirteen edit fields are
    // left out, so only the buttons are offered as click views.
    return new View[] {confirmButton, cancelButton};
  }
}
