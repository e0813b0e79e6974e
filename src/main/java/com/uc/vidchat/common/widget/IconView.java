/*
 * Draws one drawable centred in the view. Its size comes from XML attributes or the setters, or
 * from the drawable's intrinsic size when either dimension isn't positive. Each setter stores its
 * value and reruns updateBounds, and onDraw only reads the bounds that updateBounds leaves.
 */
package com.uc.vidchat.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.uc.vidchat.R;

public final class IconView extends View {

	public Drawable iconDrawable;
	public int iconWidth;
	public int iconHeight;

	public IconView(Context context) {
		super(context);
	}

	public IconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable
				.IconView, defStyleAttr, 0);
		// A value of -1 marks a size as not given, which sends updateBounds to the intrinsic size.
		iconWidth = a.getDimensionPixelSize(2, -1);
		iconHeight = a.getDimensionPixelSize(1, -1);
		iconDrawable = a.getDrawable(0);
		updateBounds();
		a.recycle();
	}

	public final void updateBounds() {
		if (iconDrawable == null) {
			return;
		}
		if (iconWidth > 0 && iconHeight > 0) {
			iconDrawable.setBounds(0, 0, iconWidth, iconHeight);
		} else {
			iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (iconDrawable != null) {
			canvas.save();
			Rect bounds = iconDrawable.getBounds();
			// Shifts the canvas so the centre of the bounds lands on the centre of the view. For
			// example, a 100x60 view with 40x20 bounds is translated by (50-20, 30-10) = (30, 20).
			canvas.translate(getWidth() / 2 - bounds.centerX(), getHeight() / 2 - bounds.centerY());
			iconDrawable.draw(canvas);
			canvas.restore();
		}
	}

	public final void setIconDrawable(@NonNull Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
		updateBounds();
	}

	public final void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
		updateBounds();
	}

	public final void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
		updateBounds();
	}

}
