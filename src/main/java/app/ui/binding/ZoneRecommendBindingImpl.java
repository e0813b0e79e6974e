/*
 * Binds a recommended video item that has no variables of its own and hands its work to the
 * included zone interaction binding. Its own dirty bits only record that something changed.
 * invalidateAll and hasPendingBindings also cover the child, and executeBindings just runs the
 * child's pending bindings.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.uc.vidchat.common.widget.DoubleLikeView;

public class ZoneRecommendBindingImpl extends ZoneRecommendBinding  {

    public static final IncludedLayouts sIncludes = new IncludedLayouts(5);
    public static final SparseIntArray sViewsWithIds;
    static {
        // Declares that the root, slot 0, includes zone_interaction_in_recommend, whose binding
        // goes into slot 1 of the five-slot bindings array. Slots 2 to 4 come from the id map.
        sIncludes.setIncludes(0, new String[]{"zone_interaction_in_recommend"}, new int[]{1}, new int[]{R.layout.zone_interaction_in_recommend});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.player, 2);
        sViewsWithIds.put(R.id.video_cover, 3);
        sViewsWithIds.put(R.id.double_like_view, 4);
    }
    public final ConstraintLayout mboundView0;

    public ZoneRecommendBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ZoneRecommendBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, id 0, tracks the included binding so its change notifications reach
        // onFieldChange.
        super(bindingComponent, root, 1
            , (DoubleLikeView) bindings[4]
            , (PlayerView) bindings[2]
            , (AppCompatImageView) bindings[3]
            , (VideoActionsBindingBase) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Invalidating the child as well makes a full rebind cover the included layout.
        zoneInteraction.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending child rebind counts as pending here even when this binding's own bits are
        // clear.
        if (zoneInteraction.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // No id is matched and nothing is stored; the method reports true.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeZoneInteraction((VideoActionsBindingBase) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeZoneInteraction(VideoActionsBindingBase ZoneInteraction, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 only makes hasPendingBindings return true, since executeBindings
                    // tests no bits.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the child's bindings immediately on every pass, whatever bits were set.
        ViewDataBinding.executeBindingsOn(zoneInteraction);
    }
    public long mDirtyFlags = -1L;
}
