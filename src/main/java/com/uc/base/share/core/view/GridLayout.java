/*
 * A ViewGroup that lays its children out in a row-major grid of lineNum rows by columnNum columns,
 * optionally with dashed divider lines. Each onMeasure pass reads the device orientation and
 * copies either the portrait or the landscape counts into lineNum and columnNum. It then measures
 * every child with one shared cell spec and sizes the view. onLayout and dispatchDraw reuse those
 * counts, so the setPortraitLayout and setLandscapeLayout values must be set before measuring.
 * Until they are set, the counts are 0, the view measures 0 by 0, and nothing is laid out or
 * drawn.
 */
package com.uc.base.share.core.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;
import android.view.ViewGroup;

public class GridLayout extends ViewGroup {
  /**
   * The portrait and landscape counts are only configuration; lineNum and columnNum hold the pair
   * that onMeasure picked last.
   */
  public int portraitColumnNum;
  public int portraitLineNum;
  public int landscapeColumnNum;
  public int landscapeLineNum;

  public int columnNum;
  public int lineNum;

  public int orientation;

  public int minColumnWidth;
  public boolean useCustomLayoutStyle = false;

  public int columnMargin;
  public int lineMargin;

  public boolean lineEnabled;

  public Paint linePaint;
  public Path linePath;

  /**
   * Reads the current configuration orientation and stores it. onMeasure calls this on every pass,
   * so a rotation takes effect at the next measure.
   */
  public int updateOrientation() {
    int orien = getContext().getResources().getConfiguration().orientation;
    setOrientation(orien);
    return orien;
  }

  //设置划线样式
  public void setLineStyle(PathEffect pathEffect) {
    linePaint.setPathEffect(pathEffect);
  }

  //设置划线颜色
  public void setLineColor(int color) {
    linePaint.setColor(color);
  }

  public GridLayout(Context context) {
    super(context);
    // This 0 is overwritten at once by updateOrientation inside init.
    this.orientation = 0;
    this.useCustomLayoutStyle = false;
    this.lineEnabled = true;

    init();
  }

  public void init() {
    updateOrientation();

    linePaint = new Paint();
    linePaint.setColor(Color.BLACK);
    linePaint.setStyle(Paint.Style.STROKE);
    // Dashes of 5 px drawn and 5 px skipped, starting 1 px into the pattern, with a 1 px black
    // stroke.
    PathEffect pathEffect = new DashPathEffect(new float[]{5, 5}, 1);
    linePaint.setPathEffect(pathEffect);
    linePaint.setStrokeWidth(1);

    linePath = new Path();
  }

  public void setPortraitLayout(int portraitLineNum, int portraitColumnNum) {
    this.portraitColumnNum = portraitColumnNum;
    this.portraitLineNum = portraitLineNum;
  }

  public void setLandscapeLayout(int landscapeLineNum, int landscapeColumnNum) {
    this.landscapeColumnNum = landscapeColumnNum;
    this.landscapeLineNum = landscapeLineNum;
  }

  //是否改变原有的样式
  public void setUseCustomLayoutStyle(boolean isUseNewLayoutStyle) {
    this.useCustomLayoutStyle = isUseNewLayoutStyle;
  }

  public void setLineEnable(boolean enable) {
    this.lineEnabled = enable;
  }

  public void setColumnMargin(int columnMargin) {
    this.columnMargin = columnMargin;
  }

  public void setLineMargin(int lineMargin) {
    this.lineMargin = lineMargin;
  }

  public void setMinColumnWidth(int minColumnWidth) {
    this.minColumnWidth = minColumnWidth;
  }

  /**
   * Left empty so the pressed state of this view is not passed on to its children.
   */
  @Override
  public void dispatchSetPressed(boolean pressed) {

  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    if (lineEnabled) {
      if (lineNum != 0) {
        // Dividers split the whole view evenly by integer division and ignore padding and margins.
        // With 3 rows and a height of 300, lines are drawn at y = 100 and y = 200.
        int hStep = getHeight() / lineNum;
        int width = getWidth();
        for (int i = 1; i < lineNum; i++) {
          int y = i * hStep;
          drawLine(0, y, width, y, canvas, linePaint, linePath);
        }
      }

      if (columnNum != 0) {
        int wStep = getWidth() / columnNum;
        int height = getHeight();
        for (int i = 1; i < columnNum; i++) {
          int x = i * wStep;
          drawLine(x, 0, x, height, canvas, linePaint, linePath);
        }
      }
    }
    // The lines are drawn before the children, so children paint over them.
    super.dispatchDraw(canvas);
  }

  private int getLineNum() {
    return lineNum;
  }

  private int getColumnNum() {
    return columnNum;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public int getOrientation() {
    return orientation;
  }

  public int getPortraitColumnNum() {
    return portraitColumnNum;
  }

  public int getPortraitLineNum() {
    return portraitLineNum;
  }

  public int getLandscapeLineNum() {
    return landscapeLineNum;
  }

  @Override
  public void onLayout(boolean isChanged, int l, int t, int r, int b) {
    int availableWidth = getWidth();
    int availableHeight = getHeight();

    int lineCount = lineNum;
    int columnCount = columnNum;

    // With zero rows or columns, no child is positioned.
    if (lineCount == 0 || columnCount == 0) {
      return;
    }

    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    int paddingRight = getPaddingRight();
    int paddingBottom = getPaddingBottom();

    int horizontalSpaceTotal = columnMargin * (columnCount - 1);
    int verticalSpaceTotal = lineMargin * (lineCount - 1);

    int childAvailableWidth = availableWidth - horizontalSpaceTotal - paddingLeft - paddingRight;
    int childAvailableHeight = availableHeight - verticalSpaceTotal - paddingTop - paddingBottom;

    // Slot size per cell after padding and the gaps between cells. Width 400, no padding, 4
    // columns and a margin of 10 give (400 - 30) / 4 = 92.
    int childWidth = childAvailableWidth / columnCount;
    int childHeight = childAvailableHeight / lineCount;

    int childIndex;
    int childCount = getChildCount();
    View child;
    // Children are placed column by column. Child index x + y * columnCount is row-major, so with
    // 3 columns child 4 sits at column 1, row 1. Children past lineCount * columnCount are
    // measured but never laid out.
    for (int x = 0; x < columnCount; x++) {
      // A column's width is the widest measured child in it, but never less than minColumnWidth,
      // so it can differ from the slot width childWidth.
      int childWidthX = minColumnWidth;
      for (int y = 0; y < lineCount; y++) {
        childIndex = x + y * columnCount;
        if (childIndex < childCount) {
          child = getChildAt(childIndex);
          if (child != null) {
            childWidthX = Math.max(childWidthX, child.getMeasuredWidth());
          }

        }
      }

      final int cl;
      final int cr;
      // Custom style keeps the first column flush against the left padding and the last column
      // flush against the right padding. It centres middle columns in their slot: with childWidth
      // 100 and a column width of 60, the column is shifted 20 px right.
      if (useCustomLayoutStyle) {
        if (x == 0) {
          cl = paddingLeft;
          cr = paddingLeft + childWidthX;
        } else if (x == columnCount - 1) {
          cl = availableWidth - paddingRight - childWidthX;
          cr = availableWidth - paddingRight;
        } else {
          cl = paddingLeft + x * childWidth + x * columnMargin + (childWidth - childWidthX) / 2;
          cr = cl + childWidthX;
        }
      } else {
        // Default style aligns each column to the left edge of its slot.
        cl = paddingLeft + x * childWidth + x * columnMargin;
        cr = cl + childWidthX;
      }

      for (int y = 0; y < lineCount; y++) {
        childIndex = x + y * columnCount;
        if (childIndex < childCount) {
          child = getChildAt(childIndex);
          if (child != null) {
            final int ct = paddingTop + y * childHeight + y * lineMargin;
            // Every child gets the full slot height whatever its measured height, and rows are
            // offset by the slot height plus lineMargin.
            child.layout(cl, ct, cr, ct + childHeight);
          }
        }
      }
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    updateOrientation();
    // Any orientation other than portrait, including undefined, uses the landscape counts.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      lineNum = portraitLineNum;
      columnNum = portraitColumnNum;
    } else {
      lineNum = landscapeLineNum;
      columnNum = landscapeColumnNum;
    }

    int lineCount = lineNum;
    int columnCount = columnNum;

    if (lineCount == 0 || columnCount == 0) {
      setMeasuredDimension(0, 0);
      return;
    }

    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    int paddingRight = getPaddingRight();
    int paddingBottom = getPaddingBottom();

    int horizontalSpaceTotal = columnMargin * (columnCount - 1);
    int verticalSpaceTotal = lineMargin * (lineCount - 1);

    int childAvailableWidth = 0;
    int availableWidth = 0;
    int childWidthMode = MeasureSpec.UNSPECIFIED;

    if (widthSpecMode != MeasureSpec.UNSPECIFIED) {
      // With a bounded width, children are forced to the slot width in default style. In custom
      // style the slot width is only an upper bound, so narrower children can later be centred by
      // onLayout.
      childWidthMode = useCustomLayoutStyle ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
      availableWidth = widthSpecSize;
      childAvailableWidth = availableWidth - horizontalSpaceTotal - paddingLeft - paddingRight;
    }
    int childAvailableHeight = 0;
    int availableHeight = 0;
    int childHeightMode = MeasureSpec.UNSPECIFIED;
    // A bounded height forces every child to the exact slot height.
    if (heightSpecMode != MeasureSpec.UNSPECIFIED) {
      childHeightMode = MeasureSpec.EXACTLY;
      availableHeight = heightSpecSize;
      childAvailableHeight = availableHeight - verticalSpaceTotal - paddingTop - paddingBottom;
    }

    int childWidth = childAvailableWidth / columnCount;
    int childHeight = childAvailableHeight / lineCount;

    int maxChildWidth = 0;
    int maxChildHeight = 0;

    // With an UNSPECIFIED width or height, the size in that spec is 0 and the child picks its own
    // size in that direction.
    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, childWidthMode);
    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, childHeightMode);
    int childWidthX;
    int childHeightY;
    int childCount = getChildCount();

    View child;
    for (int i = 0; i < childCount; i++) {
      child = getChildAt(i);
      if (child != null) {
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        childWidthX = child.getMeasuredWidth();
        childHeightY = child.getMeasuredHeight();

        maxChildWidth = Math.max(maxChildWidth, childWidthX);
        maxChildHeight = Math.max(maxChildHeight, childHeightY);
      }
    }

    int setupWidth = widthSpecSize;
    int setupHeight = heightSpecSize;

    // 如果未指定 则根据子view总大小设置
    if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
      setupWidth = paddingLeft + paddingRight + columnCount * maxChildWidth + horizontalSpaceTotal;
    }
    // 如果未指定 则根据子view总大小设置
    if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
      setupHeight = paddingTop + paddingBottom + lineCount * maxChildHeight + verticalSpaceTotal;
    }

    // Bounded directions use the spec size directly, for both EXACTLY and AT_MOST.
    setMeasuredDimension(setupWidth, setupHeight);

  }

  /**
   * 画一条线
   *
   * @param startX     x轴起始
   * @param startY     y轴起始
   * @param stopX      x轴终点
   * @param stopY      y轴终点
   * @param mCanvas    canvas
   * @param mPaint     画笔
   * @param mLinePath  线路径
   */
  public final void drawLine(int startX, int startY,
                             int stopX, int stopY,
                             Canvas mCanvas,
                             Paint mPaint,
                             Path mLinePath) {
    // If any drawing object is missing, nothing is drawn and no error is raised.
    if ((mCanvas == null) || (mPaint == null) || (mLinePath == null)) {
      return;
    }

    // The single shared Path is cleared and reused for each line, so drawing creates no new path
    // objects.
    mLinePath.reset();
    mLinePath.moveTo(startX, startY);
    mLinePath.lineTo(stopX, stopY);
    mCanvas.drawPath(mLinePath, mPaint);
  }
}
