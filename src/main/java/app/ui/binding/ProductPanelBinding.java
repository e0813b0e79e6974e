/*
 * Binds a product panel to a ForumViewModel and observes two LiveData sources from it: the share
 * count and the products Resource. A change to either source, a new view model or invalidateAll
 * sets bits in dirtyFlags. executeBindings turns those bits into visibility for the icon, title,
 * subtitle, action button, loading bar and content layout. The action button gets clickListener,
 * which is built around this binding as its ItemClickHandler, and onItemClick asks the view model
 * to refresh.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.button.MaterialButton;
import com.uc.vidchat.model.entity.VideoProduct;

import java.util.List;

import app.forum.feed2.ForumViewModel;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;
import app.ui.listener.ClickListener;
import app.view.adapter.ViewAdaptersKt;

public class ProductPanelBinding extends ProductPanelBaseBinding implements ClickListener.ItemClickHandler {

    public final ProgressBar loadingBar;
    public final MaterialButton actionButton;

    public static final ViewDataBinding.IncludedLayouts includes = null;
    public static final SparseIntArray viewIdMap = null;
    public long dirtyFlags = -1L;

    public ProductPanelBinding(DataBindingComponent bindingComponent, View root) {
        // Six slots with no id map. Slot 0 is the content layout, and slots 1 to 5 hold the icon,
        // title, subtitle, action button and loading bar, all found by their layout tags.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewIdMap));
    }

    private ProductPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2,
                (AppCompatImageView) bindings[1],
                (AppCompatTextView) bindings[2],
                (AppCompatTextView) bindings[3],
                (ConstraintLayout) bindings[0]
        );

        this.iconView.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.contentLayout.setTag(null);
        this.actionButton = (MaterialButton) bindings[4];
        this.actionButton.setTag(null);

        this.loadingBar = (ProgressBar) bindings[5];
        this.loadingBar.setTag(null);

        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Built before invalidateAll, so the listener exists when the first pass, with bit 3 set,
        // attaches it to the action button.
        clickListener = new ClickListener(this , 1);

        invalidateAll();

    }

    //listener
    public final View.OnClickListener clickListener;

    @Override
    public void executeBindings() {
        long dirtyFlags;
        ForumViewModel presenter;
        boolean showButton;
        boolean loading;
        boolean notLoading;
        LiveData<Integer> count;
        Integer _count;

        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;

        }
        boolean button_visible_or_hidden;
        boolean loadingbar_visible_or_hidden = false;

        presenter = this.viewModel;

        // Bits: 0 means the share count changed, 1 the products changed, 2 the view model was set
        // and 3 invalidateAll ran. The inner mask 0b1101 leaves out bit 1, because a products
        // change alone does not need the count.
        if ((dirtyFlags & 0b1111L) != 0L) {

            if ((dirtyFlags & 0b1101L) != 0L) {

                if (presenter != null) {
                    count = presenter.getShareCountLive();
                } else {
                    count = null;
                }

                // Local field 0 observes the count LiveData, so later changes arrive at
                // onFieldChange. Passing null drops the observation.
                updateLiveDataRegistration(0, count);
                if (count != null) {
                    _count = count.getValue();
                } else {
                    _count = null;
                }

                // safeUnbox turns a null count into 0, so a missing view model or count value
                // still gives showButton true. A count of 3 gives false.
                showButton = ViewDataBinding.safeUnbox(_count) < 1;
            } else {
                count = null;
                _count = null;
                showButton = false;
            }

            LiveData<Resource<List<VideoProduct>>> state;
            if (presenter != null) {
                state = presenter.getProductsLive();
            } else {
                state = null;
            }

            // Re-registered on every pass with pending bits, as local field 1, so product updates
            // come back as bit 1.
            updateLiveDataRegistration(1, state);
            Resource<List<VideoProduct>> resource;
            if (state != null) {
                resource = state.getValue();
            } else {
                resource = null;
            }

            ResourceStatus status;
            if (resource != null) {
                status = resource.status;
            } else {
                status = null;
            }

            loading = status == ResourceStatus.LOADING;
            notLoading = status != ResourceStatus.LOADING;

            // Bit 7 records LOADING and bit 6 anything else. Bit 5 records not LOADING and bit 4
            // LOADING. Exactly one of bits 5 and 7 is always set here.
            if ((dirtyFlags & 0xfL) != 0L) {
                if (loading) {
                    dirtyFlags |= 128L;
                } else {
                    dirtyFlags |= 64L;
                }
            }

            if ((dirtyFlags & 0xfL) != 0L) {
                if (notLoading) {
                    dirtyFlags |= 32L;
                } else {
                    dirtyFlags |= 16L;
                }
            }
        }
        else {
            count = null;
            _count = null;
            notLoading = false;
            loading = false;
            showButton = false;
        }

        // the share count is read again when one of the loading branches needs it
        if ((dirtyFlags & 0b10100000L) != 0L) {
            // One of bits 5 and 7 is set whenever any low bit is, so this block runs on every such
            // pass. showButton is therefore recomputed from the count even when only the products
            // changed. With a null view model, count stays null and the value falls back to
            // _count, which is also null, so it reads as 0.
            if (presenter != null) {
                count = presenter.getShareCountLive();
            }

            updateLiveDataRegistration(0, count);

            showButton = ViewDataBinding.safeUnbox(count != null ? count.getValue() : _count) < 1;
        }

        if ((dirtyFlags & 0b1111L) != 0L) {
            // Example: a count of 0 with status LOADING shows the loading bar and hides the button
            // group. A count of 0 with any other status does the reverse. A count of 1 or more
            // hides both.
            if (notLoading) {
                button_visible_or_hidden = showButton;
            } else {
                button_visible_or_hidden = false;
            }

            if (loading) {
                loadingbar_visible_or_hidden = showButton;
            }
        } else {
            button_visible_or_hidden = false;
        }

        if ((dirtyFlags & 0xfL) != 0L) {
            ViewAdaptersKt.setVisible(this.iconView, button_visible_or_hidden);
            ViewAdaptersKt.setVisible(this.titleView, button_visible_or_hidden);
            ViewAdaptersKt.setVisible(this.subtitleView, button_visible_or_hidden);
            ViewAdaptersKt.setVisible(this.actionButton, button_visible_or_hidden);

            ViewAdaptersKt.setVisible(this.loadingBar, loadingbar_visible_or_hidden);
        }

        if ((dirtyFlags & 0b1101L) != 0L) {
            // The content layout follows showButton alone, so it stays visible while loading as
            // long as the count is below 1.
            ViewAdaptersKt.setVisible(this.contentLayout, showButton);
        }

        if ((dirtyFlags & 0b1000L) != 0L) {
            // Attached only on an invalidateAll pass, because the final listener never changes.
            this.actionButton.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns bit 3 and drops earlier bits. Bit 3 is in every mask, so the next pass
            // recomputes everything and re-attaches the listener.
            dirtyFlags = 0b1000L;
        }
        requestRebind();
    }
    @Override
    public void setViewModel(@Nullable ForumViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 2 redoes both LiveData registrations against the new view model. 6 is the id
            // that setVariable accepts.
            dirtyFlags |= 0b100;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local field ids match the registrations in executeBindings: 0 is the count and 1
                // the products.
                return onCountChanged((MutableLiveData<Integer>) object, fieldId);
            case 1:
                return onProductsChanged((LiveData) object, fieldId);
        }
        return false;
    }
    public final boolean onCountChanged(@NonNull MutableLiveData<Integer> count, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Field id 0 sets bit 0 and returns true to request a rebind. Other ids are
                    // ignored.
                    this.dirtyFlags |= 1L;
                }

                return true;
            default:
                return false;
        }
    }

    public final boolean onProductsChanged(@NonNull LiveData<Resource<List<VideoProduct>>> products, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    this.dirtyFlags |= 2L;
                }

                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object object) {
        boolean variableSet = false;

        if (6 == variableId) {
            setViewModel((ForumViewModel) object);
            variableSet = true;
        }

        return variableSet;
    }

    @Override
    public final void onItemClick(int position, View view) {
        ForumViewModel presenter = this.viewModel;
        if ((presenter != null ? 1 : 0) != 0) {
            presenter.refresh();
        }
    }


}
