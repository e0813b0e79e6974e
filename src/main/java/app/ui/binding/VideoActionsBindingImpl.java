/*
 * Maps a row's LinearLayoutCompat root and six id-bearing views into slots and passes the six
 * id-bearing views to the base. No variables are declared, so rebinding only clears flags.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class VideoActionsBindingImpl extends VideoActionsBindingBase  {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Ids fill slots 1 to 6 and the tagged root takes slot 0, which gives the count of 7.
   */
  public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    sViewsWithIds.put(R.id.like_lottie, 1);
    sViewsWithIds.put(R.id.like, 2);
    sViewsWithIds.put(R.id.download_lottie, 3);
    sViewsWithIds.put(R.id.download, 4);
    sViewsWithIds.put(R.id.share, 5);
    sViewsWithIds.put(R.id.quick_share, 6);
  }
  // views
  public final androidx.appcompat.widget.LinearLayoutCompat rootLayout;

  public VideoActionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private VideoActionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 4 becomes download, slot 3 downloadAnimation, slot 2 like, slot 1 likeAnimation, slot 6
    // commentCount and slot 5 share. The quick_share view therefore ends up in commentCount and in
    // its alias.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (com.airbnb.lottie.LottieAnimationView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (com.airbnb.lottie.LottieAnimationView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        );
    this.rootLayout = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
    // Clears the root's mapping tag, then tags the root with this binding so the binding can be
    // found from its view.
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
    // Reports any id as set, though nothing is stored.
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
    // Takes and clears the flags under the lock; no view depends on them.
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
