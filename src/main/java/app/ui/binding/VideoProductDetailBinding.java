/*
 * Binds a video product item: one variable, product, controls whether the forum button is visible,
 * and two included layouts, an interaction zone and a user comment zone, are rebound along with
 * it. setProduct sets a dirty bit and requests a rebind. executeBindings swaps the bits out under
 * a lock and recomputes the forum button visibility only when the product or a full invalidation
 * is dirty. It then rebinds both included layouts. The mapped views go to
 * ItemRecommendFeedBinding's constructor.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garbeto.media.R;

import app.view.adapter.ViewAdaptersKt;

public class VideoProductDetailBinding extends ItemRecommendFeedBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(9);
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The root, slot 0, holds the two included layouts in slots 2 and 3. Ids place the player,
        // cover, like view, join button and title in slots 4 to 8, and slot 1 is the forum button,
        // found by tag.
        sIncludes.setIncludes(0, new String[] {"zone_interaction_in_recommend", "zone_user_comment"},
                new int[] {2, 3},
                new int[] {R.layout.zone_interaction_in_recommend,
                        R.layout.zone_user_comment});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.player_view, 4);
        sViewsWithIds.put(R.id.video_cover, 5);
        sViewsWithIds.put(R.id.double_like_view, 6);
        sViewsWithIds.put(R.id.join_button, 7);
        sViewsWithIds.put(R.id.title, 8);
    }
    /**
     * 0x1 and 0x2 mark changes inside the comment and interaction layouts, 0x4 marks a new product
     * and 0x8 marks a full invalidation. invalidateAll replaces this initial all-ones value with
     * 0x8.
     */
    public long mDirtyFlags = -1L;
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public VideoProductDetailBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private VideoProductDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 covers the two included layouts, observed as local field 0 for
        // comments and local field 1 for interaction.
        super(bindingComponent, root, 2
            , (com.uc.vidchat.common.widget.DoubleLikeView) bindings[6]
            , (com.uc.vidchat.common.widget.FollowButton) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[1]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (VideoActionsBindingBase) bindings[2]
            , (CommentsBindingBase) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.forumButton.setTag(null);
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
        com.uc.vidchat.model.entity.VideoProduct product = this.product;

        boolean tripleProductTripleForumEntityNotNull = false;

        // 0xc means product or full invalidation. Example: a null product, or one whose
        // getForumEntity returns null, leaves the flag false, while a product with a forum entity
        // sets it to true.
        if ((dirtyFlags & 0xcL) != 0
                && (product != null ? product.getForumEntity() : null) != null) {
            tripleProductTripleForumEntityNotNull = true;
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // the forum button is shown only for products that belong to a forum
            ViewAdaptersKt.setVisible(this.forumButton, tripleProductTripleForumEntityNotNull);
        }
        // Included layouts are rebound on every pass, including passes triggered only by their own
        // bits 0x1 or 0x2.
        executeBindingsOn(interactionBinding);
        executeBindingsOn(commentBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (interactionBinding.hasPendingBindings()) {
            return true;
        }
        if (commentBinding.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
        }
        interactionBinding.invalidateAll();
        commentBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 9 is accepted. Any other id returns false, and a value of another type
        // fails in the cast.
        if (9 == variableId) {
            setProduct((com.uc.vidchat.model.entity.VideoProduct) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    public final boolean onChangeInteraction(VideoActionsBindingBase Interaction, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    public final boolean onChangeCommentBinding(CommentsBindingBase CommentBinding, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The order here differs from the constructor's: local field 0 is the comment layout and
        // local field 1 is the interaction layout. A field id 0 change in either only sets that
        // layout's dirty bit.
        switch (localFieldId) {
            case 0 :
                return onChangeCommentBinding((CommentsBindingBase) object, fieldId);
            case 1 :
                return onChangeInteraction((VideoActionsBindingBase) object, fieldId);
        }
        return false;
    }

    @Override
    public void setProduct(com.uc.vidchat.model.entity.VideoProduct Product) {
        this.product = Product;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

}
