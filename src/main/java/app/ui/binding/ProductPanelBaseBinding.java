/*
 * Shared base for product panel bindings. It stores the icon, title, subtitle and content layout
 * views plus the view model, and requires subclasses to implement setViewModel, which
 * OfflinePagerBinding calls to hand its own view model down to the included panel.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.forum.feed2.ForumViewModel;

public abstract class ProductPanelBaseBinding extends ViewDataBinding {

    @Nullable
    public final AppCompatTextView subtitleView;
    @Nullable
    public final AppCompatImageView iconView;
    @Nullable
    public final AppCompatTextView titleView;
    @Nullable
    public final ConstraintLayout contentLayout;
    public ForumViewModel viewModel;

    /**
     * localFieldCount sizes the library's table of observed fields. ProductPanelBinding passes 2
     * for its two LiveData sources.
     */
    public ProductPanelBaseBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageView iconView, AppCompatTextView titleView, AppCompatTextView subtitleView, ConstraintLayout contentLayout) {
        super(bindingComponent, root, localFieldCount);

        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.contentLayout = contentLayout;
    }

    public abstract void setViewModel(@Nullable ForumViewModel presenter);
}
