/*
 * Maps a layout's root frame and seven id-bearing views into binding slots and hands them to the
 * counters base by position. With no variables, each rebind only clears the dirty flag.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class CountersBindingImpl extends CountersBindingBase  {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Slots 1 to 7 come from these ids and slot 0 comes from the tagged root, so mapBindings gets a
   * count of 8.
   */
  public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    sViewsWithIds.put(R.id.privacy_policy_textView_1, 1);
    sViewsWithIds.put(R.id.privacy_policy_link_term, 2);
    sViewsWithIds.put(R.id.privacy_policy_textView_3, 3);
    sViewsWithIds.put(R.id.privacy_policy_link_privacy, 4);
    sViewsWithIds.put(R.id.privacy_policy_textView_4, 5);
    sViewsWithIds.put(R.id.privacy_policy_line, 6);
    sViewsWithIds.put(R.id.privacy_policy_agree, 7);
  }
  // views
  public final android.widget.FrameLayout rootLayout;

  public CountersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private CountersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments are fixed by position. The like count is slot 7, the border view slot 6, the
    // download count slot 4 and the share count slot 2; the three labels come from slots 1, 3 and
    // 5.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[7]
        , (android.view.View) bindings[6]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        );
    this.rootLayout = (android.widget.FrameLayout) bindings[0];
    // Clears the root frame's mapping tag, then tags the root view with this binding so the
    // binding can be retrieved from the view later.
    this.rootLayout.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Flag 0x1 is the only bit in use. Setting it makes hasPendingBindings return true until
        // the next executeBindings clears it.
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
    // Reports every id as accepted while storing nothing.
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
    // Takes and clears the flags under the lock; no view depends on them.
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
