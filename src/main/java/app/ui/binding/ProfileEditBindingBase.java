/*
 * Gives callers a profile editing screen's views as public final fields, assigned once in the
 * constructor from views the subclass finds. Beyond holding them, the class adds nothing to the
 * binding lifecycle it inherits.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ProfileEditBindingBase extends ViewDataBinding {

  public final CircleImageView avatar;

  public final ImageView descDelete;

  public final EditText descEdit;

  public final TextView done;

  public final ImageView nameDelete;

  public final EditText nameEdit;

  public final TextView nameEditPrefix;

  public final TextView descTips;

  public final TextView descriptionEditPrefix;

  public final Toolbar toolbar;

  /**
   * The fields are named after the layout's ids. Arguments match by position, so callers must
   * pass all ten views in this order.
   */
  public ProfileEditBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      CircleImageView avatar, ImageView descDelete, EditText descEdit,
      TextView descTips, TextView descriptionEditPrefix, TextView done, ImageView nameDelete, EditText nameEdit,
      TextView nameEditPrefix, Toolbar toolbar) {
    // Each field is final and set exactly once here, so the views cannot be swapped after
    // construction.
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.descDelete = descDelete;
    this.descEdit = descEdit;
    this.descTips = descTips;
    this.descriptionEditPrefix = descriptionEditPrefix;
    this.done = done;
    this.nameDelete = nameDelete;
    this.nameEdit = nameEdit;
    this.nameEditPrefix = nameEditPrefix;
    this.toolbar = toolbar;
  }
}
