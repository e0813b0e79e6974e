/*
 * Binds a collapsing-header list screen and drives the visibility of its progress bar and action
 * button from two inputs: the showing-content flag and the Resource state. setShowingContent and
 * setState store their value, set a dirty bit and request a rebind. executeBindings then hides
 * both views while content is showing. When content is hidden, it shows the progress bar only for
 * a LOADING status and shows the action button for any other status.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.forum.feed.ForumViewModel;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.uc.vidchat.R;
import com.uc.vidchat.common.widget.FollowButton;

public class ProductListBinding extends CollapsingHeaderBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray viewIdMap;

    public final CoordinatorLayout rootLayout;
    public long dirtyFlags = -1L;

    static {
        // The listed views take slots 3 to 12 and the root takes slot 0. Slots 1 and 2, the
        // progress bar and the action button, are found by their layout tags instead of by id.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.appbar, 3);
        viewIdMap.put(R.id.toolbarLayout, 4);
        viewIdMap.put(R.id.product_action_button, 5);
        viewIdMap.put(R.id.communityAvatar, 6);
        viewIdMap.put(R.id.subtitle, 7);
        viewIdMap.put(R.id.title, 8);
        viewIdMap.put(R.id.follow_button, 9);
        viewIdMap.put(R.id.toolbar, 10);
        viewIdMap.put(R.id.unfollowButton, 11);
        viewIdMap.put(R.id.items_recycler, 12);
    }
    public ProductListBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includes, viewIdMap));
    }

    private ProductListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (AppBarLayout) bindings[3],
                (CollapsingToolbarLayout) bindings[4],
                (ProgressBar) bindings[1],
                (MaterialButton) bindings[2],
                (RecyclerView) bindings[12],
                (AppCompatTextView) bindings[8],
                (AppCompatTextView) bindings[7],
                (RoundedImageView) bindings[6],
                (ConstraintLayout) bindings[5],
                (FollowButton) bindings[9],
                (FollowButton) bindings[11],
                (Toolbar) bindings[10]
                );
        // Clears the tags that marked these two views for mapBindings. They are the only children
        // whose properties executeBindings sets.
        super.progressBar.setTag(null);
        super.actionButton.setTag(null);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        int loadingVisible;
        int buttonVisable;

        ResourceStatus status = null;
        // scrolling holds the showing-content flag, so notScrolling below is 1 while content is
        // hidden.
        boolean scrolling = mShowingContent;
        Resource resource = mState;
        int showLoading = 1;
        int showButton;
        int notScrolling;

        // showingContent changed
        if ((dirtyFlags & 0b11010L) != 0L) {
            // The mask covers bit 1 (setShowingContent), bit 3 (setState) and bit 4
            // (invalidateAll), so any of them recomputes both visibilities.
            notScrolling = !scrolling ? 1 : 0;

            if ((dirtyFlags & 0b11010L) != 0L) {
                // With content hidden, bits 6 and 8 enable the loading and button checks below.
                // With content showing, bits 5 and 7 are set instead, and neither check can pass.
                if (notScrolling != 0) {
                    dirtyFlags |= 0b1000000L | 0b100000000L;
                } else {
                    dirtyFlags |= 0b100000L | 0b10000000L;
                }
            }
        } else {
            notScrolling = 0;
        }

        // state is only read while the content is hidden
        if ((dirtyFlags & 0b101000000L) != 0L) {
            // A null resource leaves status null, which counts as not LOADING. The button is then
            // shown and the progress bar hidden.
            if (resource != null) {
                status = resource.status;
            }

            if ((dirtyFlags & 0b100000000L) != 0L && status != ResourceStatus.LOADING) {
                showButton = 1;
            } else {
                showButton = 0;
            }

            // showLoading starts at 1 and is cleared only here. It stays 1 only when bit 6 is set
            // and the status is LOADING.
            if ((dirtyFlags & 0b1000000L) == 0L || status != ResourceStatus.LOADING) {
                showLoading = 0;
            }
        } else {
            showButton = 0;
            showLoading = 0;
        }

        if ((dirtyFlags & 0b11010L) != 0L) {
            if (notScrolling == 0) {
                showLoading = 0;
            }

            if (notScrolling == 0) {
                showButton = 0;
            }

            if ((dirtyFlags & 0b11010L) != 0L) {
                dirtyFlags |= showLoading != 0 ? 0b10000000000L : 0b1000000000L;
            }

            if ((dirtyFlags & 0b11010L) != 0L) {
                dirtyFlags |= showButton != 0 ? 0b1000000000000L : 0b100000000000L;
            }

            // Example: with content hidden and status LOADING, showLoading is 1 and showButton is
            // 0, so the progress bar is VISIBLE and the button GONE. Any other status swaps them.
            loadingVisible = showLoading != 0 ? View.VISIBLE : View.GONE;
            buttonVisable = showButton == 0 ? View.GONE : View.VISIBLE;
        } else {
            buttonVisable = 0;
            loadingVisible = 0;
        }

        // Visibility is written only when one of the three input bits was set, so the zero
        // placeholders above are never applied.
        if ((dirtyFlags & 0b11010L) != 0L) {
            this.progressBar.setVisibility(loadingVisible);
            super.actionButton.setVisibility(buttonVisable);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setPresenter(ForumViewModel viewModel) {
    }

    @Override
    public void setShowingContent(boolean showingContent) {
        // Bit 1 recomputes both visibilities on the next executeBindings. 8 is the same id that
        // setVariable routes to this setter.
        mShowingContent = showingContent;
        synchronized (this) {
            dirtyFlags |= 0b10L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setState(@Nullable Resource state) {
        // Bit 3 triggers the same recomputation. 3 matches the id that setVariable uses for the
        // state.
        this.mState = state;
        synchronized (this) {
            dirtyFlags |= 0b1000L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object object) {
        // A null for id 8 throws when it is unboxed to boolean. Ids other than 12, 8, 6 and 3
        // return false.
        if (12 == variableId) {
            // no binding uses this variable, only its type is checked
            ResourceStatus refreshing = (ResourceStatus) object;
        } else if (8 == variableId) {
            setShowingContent((Boolean) object);
        } else if (6 == variableId) {
            setPresenter((ForumViewModel) object);
        } else {
            if (3 != variableId) {
                return false;
            }
            setState((Resource) object);
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns bit 4 and drops any earlier bits. Bit 4 still falls inside the mask that
            // recomputes every visibility.
            dirtyFlags = 0b10000;
        }
        requestRebind();
    }
}
