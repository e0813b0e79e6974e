/*
 * Shared base for pager bindings. It holds the ViewPager, the included state binding and the view
 * model that subclasses set through setViewModel.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import app.forum.feed2.ForumViewModel;

public abstract class PagerBaseBinding extends ViewDataBinding {

    @NonNull
    public final ViewPager pager;
    @Nullable
    public final ProductPanelBaseBinding stateBinding; //include
    public ForumViewModel viewModel;

    public PagerBaseBinding(Object bindingComponent, View root, int localFieldCount, ViewPager pager, ProductPanelBaseBinding stateBinding) {
        super(bindingComponent, root, localFieldCount);
        this.pager = pager;
        this.stateBinding = stateBinding;
        // Marks the included binding as contained in this one, so the data binding library routes
        // its rebind requests through this binding.
        setContainedBinding(this.stateBinding);
    }

    public abstract void setViewModel(@Nullable ForumViewModel presenter);
}
