/*
 * Locates the eleven views of the profile edit layout in one pass, casts each slot to its widget
 * type and passes the views to the base in its fixed parameter order. The layout binds no data, so
 * rebinding never writes to a view.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class ProfileEditBindingImpl extends ProfileEditBindingBase  {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Ids fill slots 1 to 10 and the tagged ConstraintLayout root takes slot 0, which matches the
   * count of 11.
   */
  public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.done, 2);
    sViewsWithIds.put(R.id.avatar, 3);
    sViewsWithIds.put(R.id.name_edit, 4);
    sViewsWithIds.put(R.id.name_delete, 5);
    sViewsWithIds.put(R.id.name_edit_prefix, 6);
    sViewsWithIds.put(R.id.desc_edit, 7);
    sViewsWithIds.put(R.id.desc_delete, 8);
    sViewsWithIds.put(R.id.description_edit_prefix, 9);
    sViewsWithIds.put(R.id.desc_tips, 10);
  }
  // views
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public ProfileEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private ProfileEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base parameters are in alphabetical order by name, not slot order, so slot 3 comes first
    // as the avatar and slot 1 last as the toolbar. Swapping two entries either throws
    // ClassCastException or binds the wrong view of a matching type.
    super(bindingComponent, root, 0
        , (de.hdodenhof.circleimageview.CircleImageView) bindings[3]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.EditText) bindings[7]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[2]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.EditText) bindings[4]
        , (android.widget.TextView) bindings[6]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the root's mapping tag, then tags the root view with this binding so it can be found
    // from the view.
    this.rootLayout.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // Returns true for every id while storing nothing.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  public void executeBindings() {
    // Copies and clears the flags under the lock; there is nothing further to apply.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
