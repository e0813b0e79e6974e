/*
 * Binds a VideoProduct to the video product item, where the only bound value is the visibility of
 * the description text. setProduct records dirty bit 0x1 and requests a rebind, while
 * invalidateAll sets 0x2. executeBindings snapshots and clears the bits and, when either is set,
 * shows descriptionText only if CommonUtils.isBlankString rejects the product title. There are no
 * observable fields, so changes inside a VideoProduct are not picked up until setProduct or
 * invalidateAll runs again.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.uc.vidchat.common.widget.ReadMoreTextView;
import com.uc.vidchat.model.entity.VideoProduct;

import app.packages.CommonUtils;
import app.view.adapter.ViewAdaptersKt;
import de.hdodenhof.circleimageview.CircleImageView;

public class VideoProductBindingImpl extends VideoProductBinding  {

    public static final IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 2 to 16 of the 17-slot bindings array. Slot 0 is the root and slot 1
     * is the description text, the only views located another way.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.user_logo, 2);
        sViewsWithIds.put(R.id.user_name, 3);
        sViewsWithIds.put(R.id.barrier, 4);
        sViewsWithIds.put(R.id.forum_video_container, 5);
        sViewsWithIds.put(R.id.video_cover_blur, 6);
        sViewsWithIds.put(R.id.player_view, 7);
        sViewsWithIds.put(R.id.video_cover, 8);
        sViewsWithIds.put(R.id.interaction_area, 9);
        sViewsWithIds.put(R.id.like_lottie, 10);
        sViewsWithIds.put(R.id.like, 11);
        sViewsWithIds.put(R.id.download_lottie, 12);
        sViewsWithIds.put(R.id.download, 13);
        sViewsWithIds.put(R.id.share, 14);
        sViewsWithIds.put(R.id.quick_share, 15);
        sViewsWithIds.put(R.id.item_divider, 16);
    }
    public final ConstraintLayout mboundView0;

    public VideoProductBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private VideoProductBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (Barrier) bindings[4]
            , (AppCompatTextView) bindings[13]
            , (LottieAnimationView) bindings[12]
            , (CardView) bindings[5]
            , (ReadMoreTextView) bindings[1]
            , (LinearLayoutCompat) bindings[9]
            , (View) bindings[16]
            , (AppCompatTextView) bindings[11]
            , (LottieAnimationView) bindings[10]
            , (PlayerView) bindings[7]
            , (AppCompatTextView) bindings[15]
            , (AppCompatTextView) bindings[14]
            , (CircleImageView) bindings[2]
            , (AppCompatTextView) bindings[3]
            , (AppCompatImageView) bindings[8]
            , (AppCompatImageView) bindings[6]
            );
        // Only the description text and the root have their lookup tags cleared, since they are
        // the only views not found through sViewsWithIds.
        this.descriptionText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-rebind bit. It overwrites earlier bits and, because it lies
                // in mask 0x3, makes the first pass set the description's visibility.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 9 is the product, the same id passed to notifyPropertyChanged; any other id returns
        // false.
        if (9 == variableId) {
            setProduct((VideoProduct) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProduct(VideoProduct Dataproduct) {
        this.product = Dataproduct;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        VideoProduct product = this.product;
        // the description is shown only when the product has a non-blank title
        boolean descriptionVisible = false;
        // A null product passes null to isBlankString. Example: with dirty bits 0x1 and a title
        // isBlankString rejects, the value becomes true. With no dirty bits it stays false but is
        // never applied.
        if ((dirtyFlags & 0x3L) != 0 && !CommonUtils.isBlankString(product != null ? product.getTitle() : null)) {
            descriptionVisible = true;
        }
        if ((dirtyFlags & 0x3L) != 0) {
                    ViewAdaptersKt.setVisible(this.descriptionText, descriptionVisible);
        }
    }
    public long mDirtyFlags = -1L;
}
