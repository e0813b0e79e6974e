/*
 * A FrameLayout that clips its children's drawing to a rounded rectangle covering the whole view.
 * The corner radius comes from an XML attribute.
 */
package com.uc.vidchat.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.uc.vidchat.R;

public class RoundCornerFrameLayout extends FrameLayout {

	public final Path clipPath = new Path();
	public float cornerRadius = 0;

	public RoundCornerFrameLayout(Context context) {
		this(context, null);
	}

	public RoundCornerFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundCornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerFrameLayout, 0, 0);
		try {
			cornerRadius = a.getDimension(0, 0);
		} finally {
			a.recycle();
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		final int saveCount = canvas.save();
		// Clipping in dispatchDraw affects only the children, not the layout's own background. The
		// path is rebuilt only in onSizeChanged, so a new cornerRadius shows after the next size
		// change.
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		clipPath.addRoundRect(0, 0, w, h, cornerRadius, cornerRadius, Path.Direction.CW);
		clipPath.close();
	}

}
