/*
 * A button that inflates an icon and a text view and switches its label between a default text and
 * a signed-in text. The constructor reads the icon, both texts and the text colour from
 * attributes. onFinishInflate, which Android calls after inflating the view from XML, applies
 * these values to the children.
 */
package com.uc.vidchat.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garbeto.media.R;

public class SignInButton extends ConstraintLayout {

	public ImageView iconView;
	public TextView textView;
	public Drawable mIcon;
	public CharSequence defaultText;
	public CharSequence signedText;
	public int fallbackColor;
	public ColorStateList textColorList;

	public SignInButton(Context context) {
		this(context, null);
	}

	public SignInButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SignInButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_sign_in_button, this, true);
		if (null != attrs) {
			TypedArray a = context.obtainStyledAttributes(attrs, com.uc.vidchat.R.styleable.SignInButton, defStyle, 0);
			mIcon = a.getDrawable(2);
			defaultText = a.getString(5);
			signedText = a.getString(3);
			// Index 6 is read twice. textColorList is null when the attribute is absent, and in
			// that case onFinishInflate uses fallbackColor, the secondary_text colour.
			fallbackColor = a.getColor(6, androidx.core.content.ContextCompat.getColor(getContext(), R.color.secondary_text));
			textColorList = a.getColorStateList(6);
			a.recycle();
		}

		iconView = findViewById(R.id.icon);
		textView = findViewById(R.id.text);

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		if (textColorList != null) {
			textView.setTextColor(textColorList);
		} else {
			textView.setTextColor(fallbackColor);
		}
		setText(defaultText);
		setIcon(mIcon);
	}

	/**
	 * Only swaps the label; the icon and the text colour stay as they are.
	 */
	public void setSignedIn(boolean signedIn) {
		textView.setText(signedIn ? signedText : defaultText);
	}

	public void setIcon(Drawable mIcon) {
		// When the child view wasn't found, the value is kept in the field instead of being shown.
		if (iconView != null) {
			iconView.setImageDrawable(mIcon);
		} else {
			this.mIcon = mIcon;
		}
	}

	public void setText(CharSequence text) {
		if (null != textView) {
			textView.setText(text);
		} else {
			defaultText = text;
		}
	}
}
