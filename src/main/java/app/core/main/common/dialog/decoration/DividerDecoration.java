/*
 * Adds a thin light-gray line below each list item except the last. getItemOffsets reserves the
 * line's height under an item, and onDraw paints the line into that gap, both using the same
 * height and paint.
 */
package app.core.main.common.dialog.decoration;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel line under every item of a dialog's list except the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    public final Dialog dialog;
    public final Paint paint = new Paint();
    public final int height;

    public DividerDecoration(Dialog dialog, Context context) {
        this.dialog = dialog;
        // Half a dp rounded to pixels, never below 1. At density 3.0 this gives round(1.5) = 2 px;
        // at density 1.0 it gives round(0.5) = 1 px.
        this.height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5f));
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        // No gap is reserved for the last item or for a view with no adapter position (-1). With
        // no adapter, count is 0, so no item gets a gap.
        outRect.set(0, 0, 0, position >= 0 && position < count - 1 ? height : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Counts attached children, not adapter items, and skips the last child on screen; each
        // line follows its child's current left, right and bottom edges.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
