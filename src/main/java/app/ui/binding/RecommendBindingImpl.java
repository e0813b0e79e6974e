/*
 * Binds a feed screen's visibility rules: the expanded flag and the status of the current Resource
 * decide which of the comment region, loading bar, error page and progress indicator are shown.
 * The setters record a value, mark a bit in mDirtyFlags and request a rebind. executeBindings
 * takes and clears the bits under the lock, derives visibilities only for views whose inputs
 * changed, then runs the two included bindings. invalidateAll and hasPendingBindings also forward
 * to, or consult, those included bindings.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.feed.holder.VideoFeedViewModel;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;

public class RecommendBindingImpl extends RecommendBindingBase  {

  public static final ViewDataBinding.IncludedLayouts sIncludes;
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Both included layouts sit in the root view (slot 0) and their bindings occupy slots 3 and 4,
    // which matches the casts to CommentRegionBinding and OfflinePageErrorBinding below.
    sIncludes = new ViewDataBinding.IncludedLayouts(9);
    sIncludes.setIncludes(0, 
            new String[] {"comment_region", "error_offline_page_dark"},
            new int[] {3, 4},
            new int[] {R.layout.comment_region, R.layout.error_offline_page_dark});
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.recommend_feed_pager, 5);
    sViewsWithIds.put(R.id.forum_discovery, 6);
    sViewsWithIds.put(R.id.user_center, 7);
    sViewsWithIds.put(com.garbeto.media.R.id.title, 8);
  }

  public RecommendBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 10 slots: the root, two tagged bars, the tagged title layout, two includes and four id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private RecommendBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 2 is the number of observed local fields; onFieldChange receives them as id 0 for the
    // comment region and id 1 for the error page.
    super(bindingComponent, root, 2
        , (CommentRegionBinding) bindings[3]
        , (android.widget.ProgressBar) bindings[1]
        , (OfflinePageErrorBinding) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
        , (com.uc.vidchat.business.recommend.TrackSlideLeftConstraintLayout) bindings[0]
        , (android.widget.ProgressBar) bindings[2]
        , (androidx.viewpager2.widget.ViewPager2) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
        , (android.widget.LinearLayout) bindings[9]
        );
    // Clears the layout's mapping tags on the four tagged views, then tags the root with this
    // binding.
    this.loadingBar.setTag(null);
    this.slideLayout.setTag(null);
    this.progressIndicator.setTag(null);
    this.titleLayout.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x40 marks a full refresh. It is in both the 0x68 and 0x48 masks, so the next pass
        // recomputes every visibility, the comment region included.
        mDirtyFlags = 0x40L;
    }
    // The included bindings are invalidated too; without this, executeBindingsOn would not refresh
    // their own views.
    commentRegion.invalidateAll();
    errorBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in a child counts as pending here, because this binding's pass is what runs the
    // children.
    if (commentRegion.hasPendingBindings()) {
      return true;
    }
    if (errorBinding.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // The accepted variable ids are 12, 8, 6 and 3. Any other id returns false, telling the caller
    // the variable is not used by this layout.
    if (12 == variableId) {
      // the status variable is accepted but not bound to any view
      ResourceStatus status = (ResourceStatus) variable;
    }
    else if (8 == variableId) {
      setExpanded((boolean) variable);
    }
    else if (6 == variableId) {
      // The view model is only stored. No dirty bit is set, so it does not trigger a rebind by
      // itself.
      this.mViewModel = (VideoFeedViewModel) variable;
    }
    else if (3 == variableId) {
      setItem((Resource) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setExpanded(boolean Expanded) {
    this.mExpanded = Expanded;
    synchronized(this) {
      // 0x8 is in both the 0x68 and 0x48 masks, so toggling expanded refreshes the comment region
      // and the three status views.
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }
  @Override
  public void setItem(Resource Item) {
    this.mItem = Item;
    synchronized(this) {
      // 0x20 is in 0x68 but not in 0x48, so a new item updates the loading bar, error page and
      // progress indicator and leaves the comment region as it is.
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwarding the owner lets the included bindings' LiveData observers follow the same
    // lifecycle as this binding.
    commentRegion.setLifecycleOwner(lifecycleOwner);
    errorBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onCommentRegionChanged((CommentRegionBinding) object, fieldId);
      case 1 :
        return onErrorPageChanged((OfflinePageErrorBinding) object, fieldId);
    }
    return false;
  }
  /**
   * Only fieldId 0 marks the child's bit. Bits 0x1 and 0x2 lie outside the visibility masks, so
   * such a change reruns the children without touching this layout's views.
   */
  public final boolean onCommentRegionChanged(CommentRegionBinding CommentRegion, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }
  public final boolean onErrorPageChanged(OfflinePageErrorBinding ErrorBinding, int fieldId) {
    switch (fieldId) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Snapshots and clears the flags under the lock, so a setter that runs during this pass sets
    // fresh bits and causes another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ResourceStatus itemStatus = null;
    boolean expanded = mExpanded;
    Resource item = mItem;
    boolean itemLoading = true;
    int commentRegionVisibility;
    boolean collapsed;

    // A change to expanded, a new item or a full refresh enters this branch; otherwise the
    // visibilities keep defaults.
    if ((dirtyFlags & 0x68L) != 0) {
      if ((dirtyFlags & 0x48L) != 0) {
        if (expanded) {
            dirtyFlags |= 0x1000L;
        }
        else {
            dirtyFlags |= 0x800L;
        }
      }
      if ((dirtyFlags & 0x68L) != 0) {
        // In this branch exactly one of 0x4000 (expanded) or 0x100 (collapsed) ends up set, so the
        // 0x4500 and 0x4100 tests below always pass whenever the branch ran.
        if (expanded) {
            dirtyFlags |= 0x4000L;
        }
        else {
            dirtyFlags |= 0x2000L;
        }
      }
      // the comment region is hidden while collapsed
      commentRegionVisibility = ((dirtyFlags & 0x48L) != 0 && !expanded) ? View.GONE : View.VISIBLE;
      // collapsed mirrors expanded here but stays false when the branch is skipped.
      collapsed = !expanded;
      if ((dirtyFlags & 0x68L) != 0) {
        if (collapsed) {
            dirtyFlags |= 0x100L;
            dirtyFlags |= 0x400L;
        }
        else {
            dirtyFlags |= 0x80L;
            dirtyFlags |= 0x200L;
        }
      }
    }
    else {
      commentRegionVisibility = View.VISIBLE;
      collapsed = false;
    }
    boolean showErrorPage;
    if ((dirtyFlags & 0x4500L) != 0) {
      // A null item leaves itemStatus null, which counts as not LOADING. When collapsed, the error
      // page then shows and nothing shows a loading state.
      if (item != null) {
        // read item.status
        itemStatus = item.status;
      }
      // showErrorPage requires the collapsed bit 0x400. itemLoading stays true only when the
      // status is LOADING.
      showErrorPage = (dirtyFlags & 0x400L) != 0 && itemStatus != ResourceStatus.LOADING;
      if ((dirtyFlags & 0x4100L) == 0 || itemStatus != ResourceStatus.LOADING) {
        itemLoading = false;
      }
    }
    else {
      showErrorPage = false;
      itemLoading = false;
    }
    long visibilityFlags = dirtyFlags & 0x68L;
    int loadingBarVisibility;
    int errorPageVisibility;
    int progressIndicatorVisibility;
    if (visibilityFlags != 0) {
      // loading bar while collapsed, progress indicator while expanded
      boolean showLoadingBar = collapsed && itemLoading;
      // Worked cases: collapsed with LOADING shows only the loading bar; expanded with LOADING
      // shows only the progress indicator; collapsed with any other status shows only the error
      // page; expanded with any other status hides all three.
      if (!collapsed) {
        showErrorPage = false;
      }
      if (!expanded) {
        itemLoading = false;
      }
      if (visibilityFlags != 0) {
        if (showLoadingBar) {
            dirtyFlags |= 0x10000L;
        }
        else {
            dirtyFlags |= 0x8000L;
        }
      }
      if ((dirtyFlags & 0x68L) != 0) {
        if (showErrorPage) {
            dirtyFlags |= 0x40000L;
        }
        else {
            dirtyFlags |= 0x20000L;
        }
      }
      if ((dirtyFlags & 0x68L) != 0) {
        if (itemLoading) {
            dirtyFlags |= 0x100000L;
        }
        else {
            dirtyFlags |= 0x80000L;
        }
      }
      loadingBarVisibility = showLoadingBar ? View.VISIBLE : View.GONE;
      errorPageVisibility = showErrorPage ? View.VISIBLE : View.GONE;
      progressIndicatorVisibility = itemLoading ? View.VISIBLE : View.GONE;
    }
    else {
      // These defaults are not applied, because the setVisibility calls below require a bit from
      // 0x68, the same test that guards this branch.
      loadingBarVisibility = View.VISIBLE;
      errorPageVisibility = View.VISIBLE;
      progressIndicatorVisibility = View.VISIBLE;
    }
    // The comment region's visibility is written only when expanded changed or on a full refresh,
    // so a new item never changes it.
    if ((dirtyFlags & 0x48L) != 0) {
      this.commentRegion.getRoot().setVisibility(commentRegionVisibility);
    }
    if ((dirtyFlags & 0x68L) != 0) {
      this.loadingBar.setVisibility(loadingBarVisibility);
      this.errorBinding.getRoot().setVisibility(errorPageVisibility);
      this.progressIndicator.setVisibility(progressIndicatorVisibility);
    }
    // Runs the included bindings as part of this pass, after this layout's own views have been
    // updated.
    executeBindingsOn(commentRegion);
    executeBindingsOn(errorBinding);
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): commentRegion
      flag 1 (0x2L): errorBinding
      flag 3 (0x8L): expanded
      flag 5 (0x20L): item
      flag 6 (0x40L): null
      flag 7 (0x80L): expanded
      flag 8 (0x100L): !expanded
      flag 9 (0x200L): expanded
      flag 10 (0x400L): !expanded
      flag 11 (0x800L): !expanded
      flag 12 (0x1000L): expanded
      flag 13 (0x2000L): !expanded
      flag 14 (0x4000L): expanded
      flag 15 (0x8000L): loading bar hidden
      flag 16 (0x10000L): loading bar shown
      flag 17 (0x20000L): error page hidden
      flag 18 (0x40000L): error page shown
      flag 19 (0x80000L): progress indicator hidden
      flag 20 (0x100000L): progress indicator shown
    flag mapping end*/
}
