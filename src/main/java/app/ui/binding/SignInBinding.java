/*
 * Binds the sign-in screen layout, whose views need no binding expressions. The constructor maps
 * nine slots and hands the views to SignInBaseBinding, and executeBindings only clears the dirty
 * flags. setVariable accepts a LoginViewModel under id 5 without storing it, so the only state is
 * the pending-rebind flag that invalidateAll sets.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.uc.vidchat.R;
import com.uc.vidchat.common.widget.SignInButton;

import app.usercenter.login.model.LoginViewModel;

public class SignInBinding extends SignInBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    public static final SparseIntArray viewIdMap;

    public final ConstraintLayout mboundView0;

    public long dirtyFlags = -1L;

    static {
        includes = null;
        // Slot numbers here must match the indexes cast in the private constructor. Slot 0 is the
        // root ConstraintLayout.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.divider2, 1);
        viewIdMap.put(R.id.toolbar, 2);
        viewIdMap.put(com.garbeto.media.R.id.icon, 3);
        viewIdMap.put(R.id.divider1, 4);
        viewIdMap.put(R.id.terms, 5);
        viewIdMap.put(R.id.sign_in_button, 6);
        viewIdMap.put(R.id.sign_up_button, 7);
        viewIdMap.put(R.id.privacy, 8);
    }
    public SignInBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includes, viewIdMap));
    }

    private SignInBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5 (terms) is passed as divider3 and slot 3 (icon) as logoView, in the parameter
        // order SignInBaseBinding expects.
        super(bindingComponent, root, 0,
                (TextView) bindings[4],
                (View) bindings[1],
                (SignInButton) bindings[6],
                (SignInButton) bindings[7],
                (ImageView) bindings[3],
                (TextView) bindings[8],
                (TextView) bindings[5],
                (Toolbar) bindings[2]
        );

        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding under the library's dataBinding id, so the binding can
        // be found again from the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Called last, after every field is set. It replaces the all-ones initial flags with bit 1
        // and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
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
        boolean variableSet = false;

        // Returns true only for id 5. Any other id returns false.
        if (5 == variableId) {
            // no binding uses this variable, only its type is checked
            LoginViewModel viewModel = (LoginViewModel) object;
            variableSet = true;
        }

        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0b10;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


}
