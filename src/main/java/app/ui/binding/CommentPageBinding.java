/*
 * Binds the comment page layout by mapping the inflated views into BasePageBinding and turning two
 * variables, showingContent and state, into the visibility of the comment region, the two progress
 * bars and the offline error page. Setters record what changed as bits in mDirtyFlags and request
 * a rebind. executeBindings later swaps the bits out under a lock, recomputes only the affected
 * visibilities and then rebinds the two included layouts. Changes inside those layouts arrive
 * through onFieldChange as their own dirty bits.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.garbeto.media.R;

import app.detail.DetailViewModel;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;

public class CommentPageBinding extends BasePageBinding {

    /**
     * Slot 0, the root, holds the two included layouts in binding slots 3 and 4, and ids place
     * three views in slots 5 to 7. Slots 1, 2 and 8 are found by tag, and the constructor clears
     * those tags afterward.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(8);
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes.setIncludes(0, new String[] {"comment_region", "error_offline_page_dark"},
                new int[] {3, 4},
                new int[] {R.layout.comment_region,
                        R.layout.error_offline_page_dark});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.detail_feed_pager, 5);
        sViewsWithIds.put(R.id.back, 6);
        sViewsWithIds.put(R.id.title, 7);
    }
    /**
     * 0x1 and 0x2 mark changes inside the comment region and error page, 0x8 marks showingContent,
     * 0x20 marks state and 0x40 marks a full invalidation. The constructor's invalidateAll
     * replaces this initial all-ones value with 0x40.
     */
    public long mDirtyFlags = -1L;

    public CommentPageBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private CommentPageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 lets the two included bindings be observed as local fields 0
        // and 1, the ids that onFieldChange switches on.
        super(bindingComponent, root, 2
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[6]
            , (CommentRegionBinding) bindings[3]
            , (androidx.viewpager2.widget.ViewPager2) bindings[5]
            , (android.widget.ProgressBar) bindings[1]
            , (OfflinePageErrorBinding) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            );
        this.progressBar.setTag(null);
        this.contentLayout.setTag(null);
        this.loadingProgress.setTag(null);
        this.titleBar.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Reading and zeroing the flags under the same lock the setters use means a change made
        // during a pass is kept for the next pass and not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ResourceStatus stateStatus = null;
        boolean showingContent = mShowingContent;
        Resource state = mState;
        boolean stateLoading = true;
        int commentRegionVisibility;
        boolean notShowingContent;
        // 0x68 covers showingContent, state and full invalidation, while 0x48 leaves out state
        // because the comment region depends only on showingContent. The bits ORed into the local
        // copy record which branch was taken; of these, only 0x100, 0x400 and 0x4000 are tested
        // again.
        if ((dirtyFlags & 0x68L) != 0) {
            if ((dirtyFlags & 0x48L) != 0) {
                dirtyFlags |= showingContent ? 0x1000L : 0x800L;
            }
            if ((dirtyFlags & 0x68L) != 0) {
                dirtyFlags |= showingContent ? 0x4000L : 0x2000L;
            }
            commentRegionVisibility = ((dirtyFlags & 0x48L) != 0 && !showingContent) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
            notShowingContent = !showingContent;
            if ((dirtyFlags & 0x68L) != 0) {
                if (notShowingContent) {
                    dirtyFlags = dirtyFlags | 0x100L | 0x400L;
                }
                else {
                    dirtyFlags = dirtyFlags | 0x80L | 0x200L;
                }
            }
        }
        else {
            commentRegionVisibility = 0;
            notShowingContent = false;
        }
        boolean stateNotLoading;
        // the state status is only read when a flag depending on it is dirty
        if ((dirtyFlags & 0x4500L) != 0) {
            if (state != null) {
                stateStatus = state.status;
            }
            // Whenever 0x68 was dirty, either 0x4000 or 0x100 and 0x400 are set, so the status is
            // read on each such pass. A null state leaves stateStatus null, which counts as not
            // loading.
            stateNotLoading = (dirtyFlags & 0x400L) != 0 && stateStatus != ResourceStatus.LOADING;
            if ((dirtyFlags & 0x4100L) == 0 || stateStatus != ResourceStatus.LOADING) {
                stateLoading = false;
            }
        }
        else {
            stateNotLoading = false;
            stateLoading = false;
        }
        long contentFlags = dirtyFlags & 0x68L;
        int progressBarVisibility;
        int errorPageVisibility;
        int loadingProgressVisibility;
        if (contentFlags != 0) {
            // Example: showingContent false with status LOADING shows only progressBar.
            // showingContent true with LOADING shows only loadingProgress. showingContent false
            // with any other status, or with no state, shows only the error page. showingContent
            // true and not loading hides all three.
            boolean loadingWithoutContent = notShowingContent && stateLoading;
            // These two resets tie each indicator to one mode: the error page appears only without
            // content, and the small loader appears only with it.
            if (!notShowingContent) {
                stateNotLoading = false;
            }
            if (!showingContent) {
                stateLoading = false;
            }
            if (contentFlags != 0) {
                dirtyFlags |= loadingWithoutContent ? 0x10000L : 0x8000L;
            }
            if ((dirtyFlags & 0x68L) != 0) {
                dirtyFlags |= stateNotLoading ? 0x40000L : 0x20000L;
            }
            if ((dirtyFlags & 0x68L) != 0) {
                dirtyFlags |= stateLoading ? 0x100000L : 0x80000L;
            }
            progressBarVisibility = loadingWithoutContent ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            errorPageVisibility = stateNotLoading ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            loadingProgressVisibility = stateLoading ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        else {
            progressBarVisibility = 0;
            errorPageVisibility = 0;
            loadingProgressVisibility = 0;
        }
        // The comment region is updated only when showingContent or a full invalidation is dirty,
        // so a change of state alone leaves it as it was.
        if ((dirtyFlags & 0x48L) != 0) {
            commentRegion.getRoot().setVisibility(commentRegionVisibility);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
            errorPage.getRoot().setVisibility(errorPageVisibility);
            this.loadingProgress.setVisibility(loadingProgressVisibility);
        }
        // Included layouts are rebound on every pass, including passes triggered only by their own
        // bits 0x1 or 0x2.
        executeBindingsOn(commentRegion);
        executeBindingsOn(errorPage);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (commentRegion.hasPendingBindings()) {
            return true;
        }
        if (errorPage.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning instead of ORing is enough here because 0x40 alone selects every branch in
            // executeBindings.
            mDirtyFlags = 0x40L;
        }
        commentRegion.invalidateAll();
        errorPage.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false, so the caller can tell that the layout has no such variable. A
        // null showingContent would throw when unboxed.
        if (12 == variableId) {
            // the status variable is only type-checked; nothing is bound to it
            ResourceStatus status = (ResourceStatus) variable;
        }
        else
        if (8 == variableId) {
            setShowingContent((Boolean) variable);
        }
        else
        if (6 == variableId) {
            // The presenter is only stored. No dirty bit is set and no rebind is requested,
            // because executeBindings reads no presenter value.
            this.presenter = (DetailViewModel) variable;
        }
        else
        if (3 == variableId) {
            setState((Resource) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    public final boolean onChangeCommentRegion(CommentRegionBinding CommentRegion, int fieldId) {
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

    public final boolean onChangeErrorPage(OfflinePageErrorBinding ErrorPage, int fieldId) {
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
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.commentRegion.setLifecycleOwner(lifecycleOwner);
        this.errorPage.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the comment region and local field 1 is the error page; only field id 0
        // is handled, and it only marks 0x1 or 0x2.
        switch (localFieldId) {
            case 0 :
                return onChangeCommentRegion((CommentRegionBinding) object, fieldId);
            case 1 :
                return onChangeErrorPage((OfflinePageErrorBinding) object, fieldId);
        }
        return false;
    }

    @Override
    public void setState(Resource State) {
        this.mState = State;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setShowingContent(boolean ShowingContent) {
        this.mShowingContent = ShowingContent;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

}
