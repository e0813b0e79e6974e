/*
 * Binds a pager layout whose root ConstraintLayout holds a ViewPager and an included state layout
 * bound by a ProductPanelBaseBinding. A view model set here, directly or through setVariable id 6,
 * is passed down to the included binding on the next executeBindings, which then runs that
 * binding's own pending work. Lifecycle owner, invalidation and the pending-work check are also
 * forwarded to the included binding, so the two act as one unit.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.uc.vidchat.R;

import app.forum.feed2.ForumViewModel;

public class OfflinePagerBinding extends PagerBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    public static final SparseIntArray viewIdMap;

    @NonNull
    public final ConstraintLayout rootLayout;


    public long dirtyFlags = -1L;

    static {
        // Three slots: slot 0 is the root, which contains the include. The included layout's
        // binding goes to slot 1 and the pager to slot 2.
        includes = new ViewDataBinding.IncludedLayouts(3);
        includes.setIncludes(0,
                new String[]{"loading_offline_error_state_dark"},
                new int[]{1},
                new int[]{R.layout.loading_offline_error_state_dark});
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.pager, 2);
    }
    public OfflinePagerBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewIdMap));
    }

    private OfflinePagerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1,
                (ViewPager) bindings[2],
                (ProductPanelBaseBinding) bindings[1]
        );

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long _dirtyFlags;
        synchronized(this) {
            _dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        ForumViewModel _viewModel = this.viewModel;
        // Bit 1 comes from setViewModel and bit 2 from invalidateAll. Either one pushes the
        // current view model, possibly null, into the included binding. Bit 0, set by
        // onLoadingStateChanged, does not push it on its own.
        if ((_dirtyFlags & 0b110) != 0) {
            this.stateBinding.setViewModel(_viewModel);
        }

        // Runs the included layout's pending bindings now, in the same pass, so its views update
        // together with this binding.
        ViewDataBinding.executeBindingsOn(this.stateBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L)
                return true;
        }

        if (this.stateBinding.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object object) {
        switch (variableId) {
            case 6:
                setViewModel((ForumViewModel) object);
                return true;
            default:
                return false;
        }
    }


    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, so any LiveData it registers is observed
        // against that owner.
        this.stateBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns bit 2 and drops earlier bits. Bit 2 alone is enough to forward the view
            // model on the next pass.
            dirtyFlags = 0b100;
        }
        this.stateBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public void setViewModel(@Nullable ForumViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0b10;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onLoadingStateChanged((ProductPanelBaseBinding)object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 from the included binding sets bit 0, and returning true tells the library that a
     * rebind is needed. Other field ids are ignored.
     */
    public final boolean onLoadingStateChanged(@NonNull ProductPanelBaseBinding stateBinding, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.dirtyFlags |= 1L;
                }

                return true;
            default:
                return false;
        }
    }
}
