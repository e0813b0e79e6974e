/*
 * Concrete binding for the context-menu layout. The constructor maps the root ConstraintLayout to
 * slot 0 and the RecyclerView to slot 1, clears the root's tag and marks the binding dirty. Its
 * only variable is the dialog accepted under id 1, and no view reads it, so executeBindings just
 * clears the flags.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.uc.vidchat.common.dialog.contextmenu.BottomSheetContextMenuDialog;

public class ContextMenuBindingImpl extends ContextMenuBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.recyclerview, 1);
  }
  // views
  public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public ContextMenuBindingImpl(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private ContextMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    // initialize
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The pending flag here is bit 1 (0x2), as the flag mapping at the end of the class
        // records; hasPendingBindings reports true until executeBindings zeroes it.
        mDirtyFlags = 0x2L;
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
    boolean variableSet = true;
        // Id 1 returns true; a non-null object that is not a BottomSheetContextMenuDialog throws
        // ClassCastException at the cast. Any other id returns false.
        if (1 == variableId) {
            BottomSheetContextMenuDialog fragment = (BottomSheetContextMenuDialog) variable;
        }
        else {
            variableSet = false;
        }
          return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no observable is registered and every change returns false.
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // batch finished
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 1 (0x2L): null
    flag mapping end*/
}
