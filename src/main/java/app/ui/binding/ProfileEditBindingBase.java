package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the views of the profile edit layout. Every field is set once in the constructor.
 */
public abstract class ProfileEditBindingBase extends ViewDataBinding {

  public final CircleImageView avatar;

  public final ImageView coverImage;

  public final EditText nameInput;

  public final TextView done;

  public final ImageView editIcon;

  public final EditText bioInput;

  public final TextView cancelLabel;

  public final Toolbar toolbar;

  /**
   * nameLabel and bioLabel are taken but never stored. Arguments match by position, so callers
   * must still pass all ten views in this order.
   */
  public ProfileEditBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      CircleImageView avatar, ImageView coverImage, EditText nameInput,
      TextView nameLabel, TextView bioLabel, TextView done, ImageView editIcon, EditText bioInput,
      TextView cancelLabel, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.coverImage = coverImage;
    this.nameInput = nameInput;
    this.done = done;
    this.editIcon = editIcon;
    this.bioInput = bioInput;
    this.cancelLabel = cancelLabel;
    this.toolbar = toolbar;
  }
}
