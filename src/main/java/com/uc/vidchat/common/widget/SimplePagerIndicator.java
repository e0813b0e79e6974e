/*
 * Draws a row of dots, one per page of a ViewPager, with the current dot larger and in the
 * selected colour. As the pager scrolls, size and colour animate between neighbouring dots. On
 * attach it finds the pager by the XML id in the root view, listens to page changes, builds the
 * dots from the adapter's count and registers a data-set observer. On detach it removes both.
 */
package com.uc.vidchat.common.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.widget.PagerIndicatorObserver;

import com.uc.vidchat.R;

import java.util.ArrayList;
import java.util.List;

public class SimplePagerIndicator extends View implements ViewPager.OnPageChangeListener {

	public int pagerId;
	public List<PageDot> dots;
	public Paint mPaint;
	public int unselectedSize;
	public int selectedSize;
	public int spacing;
	public int unselectedColor;
	public int selectedColor;
	public DataSetObserver dataSetObserver;
	public ViewPager viewPager;
	public ArgbEvaluator argbEvaluator;

	public SimplePagerIndicator(Context context) {
		this(context, null);
	}

	public SimplePagerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimplePagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Without attributes, all sizes, colours and pagerId stay 0.
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimplePagerIndicator);
			pagerId = a.getResourceId(5, 0);
			unselectedSize = a.getDimensionPixelSize(4,
					dpToPx(5));
			selectedSize = a.getDimensionPixelSize(3,
					dpToPx(5));
			spacing = a.getDimensionPixelSize(0,
					dpToPx(5));
			unselectedColor = a.getColor(1,
					Color.GRAY);
			selectedColor = a.getColor(2,
					Color.RED);
			a.recycle();
		}

		dots = new ArrayList<>();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		argbEvaluator = new ArgbEvaluator();
	}

	public final int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 5dp at density 2.75 gives 13.75 + 0.5 = 14.25,
		// which is cast to 14.
		return (int) (dp * density + 0.5f);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewPager viewPager = getRootView().findViewById(pagerId);
		if (viewPager != null) {
			setupViewPager(viewPager);
		} else if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(this);
			this.viewPager.addOnPageChangeListener(this);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs. The width is n dots at selectedSize plus n-1 gaps, so 3 dots
		// of 10px with 5px spacing give 40px, and the height is selectedSize. Math.max keeps the
		// width at 0 when there are no dots.
		int spacingWidth = Math.max(0, (dots.size() - 1) * spacing);
		int width = selectedSize * dots.size() + spacingWidth;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(selectedSize, MeasureSpec.EXACTLY));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (dots.size() == 0) {
			return;
		}
		// Every dot is reset first, so only the two dots around the scroll position differ.
		for (PageDot dot : dots) {
			dot.size = unselectedSize;
			dot.color = unselectedColor;
		}
		final PageDot curDot = dots.get(position);
		// The current dot shrinks and the next one grows linearly with positionOffset. With
		// selected 12, unselected 6 and offset 0.25, the sizes are 10.5 and 7.5, and the colours
		// blend the same way.
		curDot.size = selectedSize - (selectedSize - unselectedSize) * positionOffset;
		curDot.color = (Integer) argbEvaluator.evaluate(positionOffset, selectedColor, unselectedColor);
		if (positionOffset > 0) {
			final PageDot nextDot = dots.get(position + 1);
			nextDot.size = unselectedSize + (selectedSize - unselectedSize) * positionOffset;
			nextDot.color = (Integer) argbEvaluator.evaluate(positionOffset, unselectedColor, selectedColor);
		}
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (viewPager != null)
			viewPager.removeOnPageChangeListener(this);
		if (viewPager != null && viewPager.getAdapter() != null)
			viewPager.getAdapter().unregisterDataSetObserver(dataSetObserver);
	}

	public void updateDots() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		dots.clear();
		final int dotCount = viewPager.getAdapter().getCount();
		for (int i = 0; i < dotCount; i++) {
			final PageDot pageDot = new PageDot();
			// Each dot sits in a slot selectedSize wide. For example, dot 2 with size 10 and
			// spacing 5 is centred at x = 20 + 10 + 5 = 35. centerY matches the height set in
			// onMeasure.
			pageDot.centerX = i * selectedSize + i * spacing + selectedSize / 2f;
			pageDot.centerY = selectedSize / 2f;
			final boolean isSelected = i == viewPager.getCurrentItem();
			pageDot.size = isSelected ? selectedSize : unselectedSize;
			pageDot.color = isSelected ? selectedColor : unselectedColor;
			dots.add(pageDot);
		}
	}

	public void setupViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		this.viewPager.addOnPageChangeListener(this);
		updateDots();
		dataSetObserver = new PagerIndicatorObserver(this);
		if (this.viewPager != null && viewPager.getAdapter() != null)
			viewPager.getAdapter().registerDataSetObserver(dataSetObserver);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < dots.size(); i++) {
			final PageDot dot = dots.get(i);
			mPaint.setColor(dot.color);
			canvas.drawCircle(dot.centerX, dot.centerY, dot.size / 2f, mPaint);
		}
	}

	private static class PageDot {

		public float centerX;
		public float centerY;
		/**
		 * Diameter in pixels; onDraw draws a circle whose radius is half this.
		 */
		public float size;
		public int color;

	}

}
