/*
 * Glide view target that sets a loaded drawable as its view's background; the view must be a
 * ConstraintLayout.
 */
package app.forum.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.uc.vidchat.model.entity.ForumEntity;
import kotlin.jvm.internal.Intrinsics;

public final class ForumBackgroundTarget extends com.bumptech.glide.request.target.ViewTarget {

    /**
     * A failed load leaves the current background unchanged.
     */
    @Override
    public void onLoadFailed(Drawable drawable) {
    }


    @Override
    public void onResourceReady(Object obj, com.bumptech.glide.request.transition.Transition transition) {
        Drawable drawable = (Drawable) obj;
        // A null resource throws; otherwise the view is cast to ConstraintLayout, and any other
        // view type throws ClassCastException.
        if (drawable != null) {
            View view = this.view;
            Intrinsics.checkExpressionValueIsNotNull(view, "getView()");
            ((ConstraintLayout) view).setBackground(drawable);
            return;
        }
        Intrinsics.checkNotNullParameter(drawable, "resource");
        throw null;
    }

    /**
     * Only the view is kept; the observer and entity arguments are not stored.
     */
    public ForumBackgroundTarget(View view, ForumEntityObserver forumEntityObserver, ForumEntity forumEntity) {
        super(view);
    }
}
