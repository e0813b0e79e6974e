/*
 * Binds an overlay layout whose root FrameLayout holds an icon, a title, a Lottie animation and a
 * message, and passes those views up to LottieStateBaseBinding. The layout has no binding
 * expressions, variables or observed fields, so dirtyFlags only records that a pass is pending:
 * invalidateAll sets it, executeBindings clears it and hasPendingBindings reads it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.vidchat.R;

public class LottieOverlayBinding extends LottieStateBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    public static final SparseIntArray viewIdMap;

    @NonNull
    public final FrameLayout rootLayout;
    public long dirtyFlags = -1L;

    static {
        includes = null;
        // Each id's value is its slot in the array that mapBindings fills. It must match the index
        // cast for that view in the private constructor, and slot 0 is the root.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.iconView, 1);
        viewIdMap.put(R.id.titleView, 2);
        viewIdMap.put(R.id.animationView, 3);
        viewIdMap.put(R.id.messageView, 4);
    }
    public LottieOverlayBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, viewIdMap));
    }

    private LottieOverlayBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (LottieAnimationView) bindings[3],
                (AppCompatImageView) bindings[1],
                (AppCompatTextView) bindings[4],
                (AppCompatTextView) bindings[2]
        );

        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);

        // Stores this binding on the root under the library's dataBinding tag, so the binding can
        // be looked up again from the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Called after every field is set. It overwrites the all-ones initial value with bit 0 and
        // schedules the first pass.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L)
                return true;
        }

        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object object) {
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0b1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
