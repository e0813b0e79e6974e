/*
 * Finds the comment panel's views once, at construction, and exposes them through the base class.
 * The layout declares no variables or expressions, so a rebind only clears the dirty word and
 * never writes to a view.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class CommentsBindingImpl extends CommentsBindingBase  {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps three view ids to binding slots 1 to 3. Slot 0 is the tagged root, which makes the four
   * slots passed to mapBindings.
   */
  public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    sViewsWithIds.put(R.id.zone_user_comment_tips, 1);
    sViewsWithIds.put(R.id.user_comment_list, 2);
    sViewsWithIds.put(R.id.audio_record, 3);
  }

  public CommentsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private CommentsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Argument order differs from slot order: slot 3 (audio_record) goes to the button, slot 0 to
    // the container, slot 2 to the list and slot 1 to the title view.
    super(bindingComponent, root, 0
        , (com.google.android.material.button.MaterialButton) bindings[3]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[0]
        , (com.uc.vidchat.business.comment.LimitedRecyclerView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
    // Clears the tag the layout used to mark the container for mapping, then tags the root with
    // this binding so the binding can be found from the view.
    this.commentContainer.setTag(null);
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
    // Only copies and resets the flags; with no bound expressions, nothing is written to views.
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
