/*
 * Binds a video player item layout: a root ConstraintLayout with a player view, a cover image, a
 * DoubleLikeView toggle, a products button, a follow button and an included interaction layout. It
 * defines no binding expressions or variables of its own. executeBindings only clears the dirty
 * flags and runs the included interaction binding, and invalidation and the pending-work check
 * also reach into that binding.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.button.MaterialButton;
import com.uc.vidchat.R;
import com.uc.vidchat.common.widget.DoubleLikeView;
import com.uc.vidchat.common.widget.FollowButton;

public class PlayerItemBinding extends VideoPlayerItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    public static final SparseIntArray viewIdMap;

    @NonNull
    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1L;

    static {
        // Seven slots: the root at 0 hosts the include, which is bound into slot 1, and the five
        // mapped views take slots 2 to 6.
        includes = new ViewDataBinding.IncludedLayouts(7);
        includes.setIncludes(0,
                new String[]{"zone_interaction_in_recommend"},
                new int[]{1},
                new int[]{R.layout.zone_interaction_in_recommend});
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.player_view, 2);
        viewIdMap.put(R.id.recommend_cover, 3);
        viewIdMap.put(R.id.danmaku_toggle_recommend, 4);
        viewIdMap.put(R.id.getProducts, 5);
        viewIdMap.put(R.id.follow_button, 6);
    }
    public PlayerItemBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewIdMap));
    }

    private PlayerItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order follows viewIdMap: 4 (danmaku_toggle_recommend) is the DoubleLikeView, 5
        // (getProducts) the MaterialButton, 6 the FollowButton, 2 the PlayerView, 3 the cover
        // image and 1 the included binding.
        super(bindingComponent, root, 1,
                (DoubleLikeView) bindings[4],
                (MaterialButton) bindings[5],
                (FollowButton) bindings[6],
                (PlayerView) bindings[2],
                (AppCompatImageView) bindings[3],
                (VideoActionsBindingBase) bindings[1]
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

        // Runs the included interaction binding's pending work in this pass. This class has no
        // views of its own to update.
        ViewDataBinding.executeBindingsOn(this.interactionBinding);

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }

        if (this.interactionBinding.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object object) {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onZoneChanged((VideoActionsBindingBase) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 from the included binding sets bit 0 and asks for a rebind by returning true.
     * Other ids change nothing.
     */
    public final boolean onZoneChanged(VideoActionsBindingBase interactionBinding, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized(this) {
                    this.dirtyFlags |= 0b1L;
                }
                return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 1 marks a full invalidation. The included binding is invalidated too, so both
            // are redone in the next pass.
            dirtyFlags = 0b10;
        }
        interactionBinding.invalidateAll();
        requestRebind();
    }
}
