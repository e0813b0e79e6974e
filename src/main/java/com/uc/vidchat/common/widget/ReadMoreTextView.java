package com.uc.vidchat.common.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.widget.ReadMoreLayoutListener;

/**
 * A description that shows its first lines with a "more" mark; a click expands it and collapses
 * it again. The cut is measured after layout (ReadMoreLayoutListener).
 */
public class ReadMoreTextView extends AppCompatTextView {
	public static final String MORE = "... more";

	public int trimLines = 2;
	public CharSequence fullText;
	public boolean expanded;
	/** Index in fullText where the last shown line ends; -1 when the text fits. */
	public int lineEndIndex = -1;

	public ReadMoreTextView(Context context) {
		this(context, null);
	}

	public ReadMoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(view -> {
			expanded = !expanded;
			refreshText(this);
		});
	}

	/** Shows text collapsed; the cut is taken on the next layout pass. */
	public void setContent(CharSequence text) {
		fullText = text;
		expanded = false;
		lineEndIndex = -1;
		setText(text);
		getViewTreeObserver().addOnGlobalLayoutListener(new ReadMoreLayoutListener(this));
	}

	/** Measures where the last line that the collapsed text shows ends. */
	public static void applyLayoutChange(ReadMoreTextView view) {
		Layout layout = view.getLayout();
		if (layout != null && layout.getLineCount() > view.trimLines) {
			view.lineEndIndex = layout.getLineEnd(view.trimLines - 1);
		} else {
			view.lineEndIndex = -1;
		}
	}

	/** Shows the whole text when expanded or short enough, else the cut text and the mark. */
	public static void refreshText(ReadMoreTextView view) {
		CharSequence text = view.fullText;
		if (text == null) {
			return;
		}
		if (view.expanded || view.lineEndIndex < 0 || view.lineEndIndex >= text.length()) {
			view.setText(text);
		} else {
			int end = Math.max(0, view.lineEndIndex - MORE.length());
			view.setText(text.subSequence(0, end) + MORE);
		}
	}
}
