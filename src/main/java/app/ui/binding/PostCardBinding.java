/*
 * Binds a post card whose only bound variable is title. setTitle stores the string, marks dirty
 * bit 0x1 and requests a rebind, and executeBindings then sends the title to the description view
 * and sets that view's visibility. The other card views are located by id and handed to
 * VideoDescriptionBinding without any bindings here. Because there are no included layouts and no
 * observed fields, onFieldChange always returns false.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.core.text.util.TextChecks;
import base.ui.text.binding.adapter.TextBindings;

public class PostCardBinding extends VideoDescriptionBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ids place the card's views in binding slots 2 to 16. Slot 0 is the root layout and slot
        // 1 is the description text, found by tag, so mapBindings allocates 17 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.user_logo, 2);
        sViewsWithIds.put(R.id.user_name, 3);
        sViewsWithIds.put(R.id.barrier, 4);
        sViewsWithIds.put(R.id.forum_video_container, 5);
        sViewsWithIds.put(R.id.video_cover_blur, 6);
        sViewsWithIds.put(R.id.player, 7);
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
    /**
     * 0x1 marks a new title and 0x2 marks a full invalidation. 0x4 and 0x8 are set only on the
     * local copy in executeBindings, to record the non-empty and empty branches.
     */
    public long mDirtyFlags = -1L;
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public PostCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private PostCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (com.airbnb.lottie.LottieAnimationView) bindings[12]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (com.uc.vidchat.common.widget.ReadMoreTextView) bindings[1]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[9]
            , (View) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (com.airbnb.lottie.LottieAnimationView) bindings[10]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            );
        // The tags that located the description view and the root are cleared once mapping is
        // done.
        this.descriptionText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = this.title;
        int titleEmptyViewVISIBLEViewGONE = 0;

        // 0x3 means the title changed or everything was invalidated, and only then is the title
        // checked with TextChecks.isEmpty.
        if ((dirtyFlags & 0x3L) != 0) {
            boolean titleEmpty = TextChecks.isEmpty(title);
            if((dirtyFlags & 0x3L) != 0) {
                if(titleEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // an empty title hides the description view
                titleEmptyViewVISIBLEViewGONE = ((titleEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // The text and the visibility are applied together, so a title that turns non-empty both
        // refills the view and shows it again.
        if ((dirtyFlags & 0x3L) != 0) {
            TextBindings.expandableTextView(this.descriptionText, title);
            this.descriptionText.setVisibility(titleEmptyViewVISIBLEViewGONE);
        }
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
    public void invalidateAll() {
        synchronized(this) {
            // Setting 0x2 makes the title block run on the next pass even if setTitle is never
            // called, which binds whatever the title field currently holds.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 10 is accepted. A value that is not a String fails in the cast, and any
        // other id returns false.
        if (10 == variableId) {
            setTitle((String) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setTitle(String Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The dirty bit is set under the lock before observers of id 10 are notified and the
        // rebind is scheduled, so the scheduled pass sees it.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
