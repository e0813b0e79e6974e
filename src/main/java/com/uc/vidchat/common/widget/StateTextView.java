/*
 * A TextView that fades to half opacity while pressed and returns to full opacity when the touch
 * ends, is cancelled or lands outside, but only while enabled. It still returns the TextView's own
 * touch result, so clicks work as usual.
 */
package com.uc.vidchat.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class StateTextView extends TextView {

	public StateTextView(Context context) {
		super(context);
	}

	public StateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAlpha(0.5f);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					setAlpha(1f);
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(event);
	}
}
