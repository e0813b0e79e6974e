/*
 * Static helpers that each forward one value to a view: an image resource, a circle border color,
 * a visibility, or a compound drawable tint. Each helper throws a NullPointerException for a null
 * view before touching anything, and the tint helper does the same for a null tint list.
 */
package app.view.adapter;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import kotlin.jvm.internal.Intrinsics;

public final class ViewAdaptersKt {
    /**
     * Any int is passed straight to setImageResource; resId is not checked here.
     */
    public static final void setImageResourceId(AppCompatImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        } else {
            Intrinsics.checkNotNullParameter(imageView, "imageView");
            throw null;
        }
    }

    public static final void setBorderColor(CircleImageView view, int color) {
        if (view != null) {
            view.setBorderColor(color);
        } else {
            Intrinsics.checkNotNullParameter(view, "view");
            throw null;
        }
    }

    public static final void setVisible(View view, boolean visible) {
        if (view != null) {
            // View.GONE means a hidden view also gives up its layout space instead of just
            // turning invisible.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            Intrinsics.checkNotNullParameter(view, "view");
            throw null;
        }
    }

    /**
     * The view is checked before the tint list, so when both are null the error names the view.
     */
    public static final void setCompoundDrawableTint(AppCompatTextView view, ColorStateList colorStateList) {
        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "view");
            throw null;
        } else if (colorStateList != null) {
            view.setSupportCompoundDrawablesTintList(colorStateList);
        } else {
            Intrinsics.checkNotNullParameter(colorStateList, "colorStateList");
            throw null;
        }
    }
}
