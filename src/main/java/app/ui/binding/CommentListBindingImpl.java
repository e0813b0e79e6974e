/*
 * Concrete comment-list binding built on CommentRegionBinding. The constructor has the library
 * gather four views: the root container in slot 0, then the title text, comment list and send
 * button in slots 1 to 3 through sViewsWithIds. It passes them to the superclass, clears the
 * container's tag and registers this binding on the root. There are no variables or observable
 * fields, so invalidateAll and executeBindings only set and clear the single pending flag.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class CommentListBindingImpl extends CommentRegionBinding  {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.title_text, 1);
    sViewsWithIds.put(R.id.comment_list, 2);
    sViewsWithIds.put(R.id.send_button, 3);
  }

  public CommentListBindingImpl(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private CommentListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slots are passed in the superclass's parameter order (list, button, container, title), not
      // in slot order.
      super(bindingComponent, root, 0
        , (com.uc.vidchat.business.comment.LimitedRecyclerView) bindings[2]
        , (com.google.android.material.button.MaterialButton) bindings[3]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[0]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
    // Clears the tag the layout carried for binding lookup; container is slot 0, the root.
    this.container.setTag(null);
    // initialize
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
    // Accepts every variable id and stores nothing.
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
      flag 0 (0x1L): null
    flag mapping end*/
}
