/*
 * A follow button with three looks: not followed, waiting and followed. The constructor inflates a
 * layout holding a progress spinner and a text view, then reads the two labels, a left drawable,
 * text styling and an optional followed icon from XML attributes. setState switches which children
 * show, the button's enabled and selected flags, and the label. The state field keeps the last
 * value passed in, and isLoading reads it back.
 */
package com.uc.vidchat.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.appcompat.content.res.AppCompatResources;

import com.uc.vidchat.R;

/**
 * 关注按钮，有未关注、等待中、已关注三种状态。
 */
public final class FollowButton extends FrameLayout {

	@NonNull
	public final ProgressBar progress;
	@NonNull
	public final TextView textView;
	/**
	 * Starts at 0, but the constructor sets no label, so a caller must call setState before either
	 * text appears.
	 */
	public int state;
	public String unFollowText;    // 未关注的文字
	public String followedText;    // 已经关注的文字
	/**
	 * Kept so that setState(0) can put back the left icon that setState(2) clears from the text
	 * view.
	 */
	public Drawable leftDrawable;
	public ImageView iconView;
	public boolean showFollowedImage;

	public FollowButton(Context context) {
		this(context, null);
	}

	public FollowButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FollowButton(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.view_follow_button, this, true);
		progress = findViewById(R.id.follow_progress);
		textView = findViewById(R.id.follow_btn_text);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FollowButton);
		unFollowText = a.getString(6);
		followedText = a.getString(1);
		leftDrawable = a.getDrawable(2);
		progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.follow_progress_spinner, null));
		if (textView != null) {
			textView.setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(2), null, null, null);
			textView.setTextColor(a.getColorStateList(4));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					a.getDimensionPixelSize(5, 10));
			textView.setCompoundDrawablePadding(a.getDimensionPixelSize(0, 0));
		}
		showFollowedImage = a.getBoolean(3, false);
		// The followed icon is added after the inflated children, so it draws above them. It is
		// centred and stays hidden until state 2.
		if (showFollowedImage) {
			iconView = new ImageView(getContext());
			if (iconView != null) {
				iconView.setImageDrawable(AppCompatResources.getDrawable(iconView.getContext(), R.drawable.ic_followed));
				FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				iconLayoutParams.gravity = Gravity.CENTER;
				iconView.setVisibility(GONE);
				addView(iconView, iconLayoutParams);
			}
		}
		a.recycle();
	}

	public final void setText(@NonNull CharSequence text) {
		textView.setText(text);
	}

	public final boolean isLoading() {
		return state == 1;
	}

	/**
	 * 设置状态
	 *
	 * @param state 0表示未关注，
	 *              1表示等待中，
	 *              2表示已关注，
	 *              其他值不做处理。
	 */
	public final void setState(int state) {
		// Values other than 0, 1 and 2 are still stored in state, but they leave every view as it
		// was.
		this.state = state;
		switch (this.state) {
			case 1:
				if (null != iconView)
					iconView.setVisibility(GONE);
				// mutate gives the spinner its own drawable state, so the colour filter below
				// doesn't tint other users of the same drawable resource.
				Drawable drawable = progress.getIndeterminateDrawable();
				if (drawable != null) {
					drawable.mutate();
				}
				Drawable indeterminateDrawable = progress.getIndeterminateDrawable();
                if (indeterminateDrawable != null)
                    indeterminateDrawable.setColorFilter(textView.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
				progress.setVisibility(VISIBLE);
				// INVISIBLE rather than GONE keeps the text's space, so the button doesn't resize
				// while the spinner shows. Disabling blocks clicks while the request is pending.
				textView.setVisibility(INVISIBLE);
				setEnabled(false);
				break;
			case 2:
				// With a followed icon, the button is disabled and the text is hidden behind the
				// icon. Without one, the button stays enabled and shows followedText. The selected
				// flag lets state-list backgrounds and colours show the followed look.
				setEnabled(null == iconView);
				setSelected(true);
				progress.setVisibility(GONE);
				textView.setVisibility(null == iconView ? VISIBLE : INVISIBLE);
				textView.setText(followedText);
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				if (null != iconView)
					iconView.setVisibility(VISIBLE);
				break;
			case 0:
				setEnabled(true);
				if (null != iconView)
					iconView.setVisibility(GONE);
				progress.setVisibility(GONE);
				setSelected(false);
				textView.setVisibility(VISIBLE);
				textView.setText(unFollowText);
				textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
				break;
		}


	}
}
