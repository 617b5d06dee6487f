/*
 * Places children left to right in rows. A row wraps when the next child, margins included, would
 * pass the width inside the padding, and at most `maxLines` rows are shown. `onMeasure` runs the
 * wrap pass to find the total size. `onLayout` repeats the pass to fill the parallel row lists,
 * then places each child using its row's horizontal offset, one vertical offset shared by all rows
 * and the child's own vertical gravity. Children that don't fit in the allowed rows are laid out
 * with zero size. Children need `FlowLayoutParams`; other params are rejected by
 * `checkLayoutParams`.
 */
package com.torsano.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torsano.res.AttrRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that lays out its children left to right in rows, wrapping to a new row when a row
 * is full. The number of rows is limited by {@link #setMaxLines(int)}.
 * <p>
 * {@link #setGravity(int)} sets the horizontal alignment of each row and the vertical alignment
 * of all rows. Each child can set a vertical gravity to align itself within its row.
 */
@SuppressLint("all")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {
  /**
   * After the constructor, and after `setGravity` changes it, this always holds both a horizontal
   * and a vertical part.
   */
  private int gravity;
  /**
   * At least 1 when read from XML.
   */
  private int maxLines;
  /**
   * `lines`, `lineHeights` and `lineOffsets` hold one entry per row at the same index; they are
   * rebuilt on each `onLayout`.
   */
  private final List<List<View>> lines = new ArrayList<>();
  private final List<Integer> lineHeights = new ArrayList<>();
  private final List<Integer> lineOffsets = new ArrayList<>();

  @SuppressLint("RtlHardcoded") public FlowLayout(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // `isRtl` is true from API 14 on, so the default is `START|TOP` there and `LEFT|TOP` below it.
    gravity = (isRtl() ? Gravity.START : Gravity.LEFT)  | Gravity.TOP;

    TypedArray a =
        context.obtainStyledAttributes(attrs, AttrRes.Styleable.FlowLayout, defStyleAttr, 0);

    try {
      final int indexFirstGravity = 0;
      // An unset attribute gives -1; only positive values are applied, so 0 is ignored as well.
      int newGravity = a.getInt(indexFirstGravity, -1);
      if (newGravity > 0) {
        setGravity(newGravity);
      }

      final int indexMaxLines = 1;
      // Defaults to one row; a value below 1 fails construction.
      maxLines = a.getInt(indexMaxLines, 1);
      if (maxLines < 1) {
        throw new IllegalArgumentException("FlowLayout MaxLines must be larger than 0!!");
      }
    } finally {
      a.recycle();
    }
  }

  public FlowLayout(Context context) {
    this(context, null);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The size set here is provisional and is replaced by `setMeasuredDimension` below.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The width excludes horizontal padding because rows wrap inside it; the height keeps the full
    // spec size.
    int widthSize =
        MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int maxWidth = 0;
    int maxHeight = getPaddingTop() + getPaddingBottom();

    int lineWidth = 0;
    int lineHeight = 0;
    // Counts rows started so far; the first row always exists.
    int lines = 1;
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      boolean lastRound = i == childCount - 1;
      if (child.getVisibility() == GONE) {
        // A `GONE` last child still has to close the open row, or its width and height would be
        // lost.
        if (lastRound) {
          maxWidth = Math.max(maxWidth, lineWidth);
          maxHeight += lineHeight;
        }
        continue;
      }

      // The child is measured again below with specs built from its own params, and that second
      // measure is the one used.
      measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, maxHeight);
      FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

      int childWidthMode, childHeightMode;
      int childMeasuredWidth, childMeasuredHeight;
      // Without a fixed or match-parent width the child is measured with at most the row width.
      if (lp.width == FlowLayoutParams.MATCH_PARENT) {
        childWidthMode = MeasureSpec.EXACTLY;
        childMeasuredWidth = widthSize - (lp.leftMargin + lp.rightMargin);
      } else if (lp.width >= 0) {
        childWidthMode = MeasureSpec.EXACTLY;
        childMeasuredWidth = lp.width;
      } else {
        childWidthMode = MeasureSpec.AT_MOST;
        childMeasuredWidth = widthSize;
      }

      // A fixed height is exact. Under an unspecified parent the child is unbounded; otherwise it
      // may use at most the spec height.
      if (lp.height >= 0) {
        childHeightMode = MeasureSpec.EXACTLY;
        childMeasuredHeight = lp.height;
      } else if (heightMode == MeasureSpec.UNSPECIFIED) {
        childHeightMode = MeasureSpec.UNSPECIFIED;
        childMeasuredHeight = 0;
      } else {
        childHeightMode = MeasureSpec.AT_MOST;
        childMeasuredHeight = heightSize;
      }
      child.measure(MeasureSpec.makeMeasureSpec(childMeasuredWidth, childWidthMode),
          MeasureSpec.makeMeasureSpec(childMeasuredHeight, childHeightMode));

      // Margins count toward the row width, both here and in `onLayout`.
      int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      // A child only wraps when the row already has content, so one wider than the row gets a row
      // of its own. Example: with `widthSize` 300, `lineWidth` 200 and a child 120 wide, 320 > 300
      // starts a new row.
      if (lineWidth > 0 && lineWidth + childWidth > widthSize) { // Fill to the end of the line.
        maxWidth = Math.max(maxWidth, lineWidth);
        maxHeight += lineHeight;
        lineWidth = childWidth;
        lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

        if (lines == maxLines) { // Exceed the Max lines, skip the rest.
          // The child that would start row `maxLines + 1` is dropped before its row is added, so
          // the height covers only the allowed rows.
          break;
        }

        lines++;
      } else {
        lineWidth += childWidth;
        int childheight = child.getMeasuredHeight() + lp.topMargin;
        // The row height is that of its tallest child, margins included.
        lineHeight = Math.max(lineHeight, childheight + lp.bottomMargin);
      }
      if (lastRound) {
        // The last child has no next child to trigger a wrap, so its row is closed here.
        maxWidth = Math.max(maxWidth, lineWidth);
        maxHeight += lineHeight;
      }
    }

    // Adds the horizontal padding back to the widest row.
    int lastWidth = getPaddingLeft() + getPaddingRight() + maxWidth;

    // For `EXACTLY` the spec size is used; otherwise the content size is used as is, without
    // clamping it to an `AT_MOST` limit.
    setMeasuredDimension(
        widthMode != MeasureSpec.EXACTLY ? lastWidth : MeasureSpec.getSize(widthMeasureSpec),
        heightMode != MeasureSpec.EXACTLY ? maxHeight : heightSize);
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    lines.clear();
    lineHeights.clear();
    lineOffsets.clear();

    // Rows wrap within the width inside the padding; `height` is the full view height, used for
    // vertical gravity.
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    int height = getHeight();
    int verticalOffset = getPaddingTop();
    int lineHeight = 0;
    int lineWidth = 0;
    List<View> lineViews = new ArrayList<>();

    float horizontalOffsetMultiplier;
    // The mask keeps the low three bits, so `START` counts as `LEFT` and `END` as `RIGHT`. The
    // multiplier scales the free space of each row.
    switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
      case Gravity.CENTER_HORIZONTAL:
        horizontalOffsetMultiplier = 0.5f;
        break;
      case Gravity.RIGHT:
        horizontalOffsetMultiplier = 1.0f;
        break;
      default:
        horizontalOffsetMultiplier = 0.0f;
        break;
    }

    for (int i = 0; i < getChildCount(); i++) {
      View view = getChildAt(i);
      if (view.getVisibility() == GONE) {
        continue;
      }
      FlowLayoutParams lp = (FlowLayoutParams) view.getLayoutParams();

      int childWidth = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      int childHeight = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

      // Uses the same wrap rule as `onMeasure`, so rows split the same way in both passes.
      if (lineWidth > 0 && lineWidth + childWidth > width) { // Wrap to next line
        // lines holds only closed rows; at the limit the remaining children get no room (below).
        if (lines.size() == maxLines) {
          // Max lines reached, skip the rest.
          break;
        }
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        // The offset is the row's free space times the multiplier. Example: with `width` 300,
        // `lineWidth` 200 and centered gravity, (300 − 200) × 0.5 = 50, plus the left padding.
        int horizontalOffset =
            (int) ((width - lineWidth) * horizontalOffsetMultiplier) + getPaddingLeft();
        lineOffsets.add(horizontalOffset);

        // At the end of the pass this is the top padding plus the total height of the kept rows.
        verticalOffset += lineHeight;

        lineHeight = 0;
        lineWidth = 0;
        lineViews = new ArrayList<>();
      }
      lineWidth += childWidth;
      lineHeight = Math.max(lineHeight, childHeight);
      lineViews.add(view);
    }
    if (lines.size() < maxLines) {
      // Add the last line while max lines is not reached yet.
      lineHeights.add(lineHeight);
      lines.add(lineViews);
      int horizontalOffset =
          (int) ((width - lineWidth) * horizontalOffsetMultiplier) + getPaddingLeft();
      lineOffsets.add(horizontalOffset);
      verticalOffset += lineHeight;
    }

    // If vertical gravity is specified, position stuff.
    int verticalGravityOffset;
    // The bottom padding is not subtracted. Example: `height` 400, top padding 10, rows totaling
    // 100 give `verticalOffset` 110; `BOTTOM` then shifts rows by 290, and center shifts them by
    // 145.
    switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
      case Gravity.BOTTOM:
        verticalGravityOffset = height - verticalOffset;
        break;
      case Gravity.CENTER_VERTICAL:
        verticalGravityOffset = (height - verticalOffset) / 2;
        break;
      default:
        verticalGravityOffset = 0;
        break;
    }

    // Do the layout
    int lineCount = lines.size();
    // The first pass moved this past all rows; placement starts again from the top padding.
    verticalOffset = getPaddingTop();
    // Index of the child after the last one placed.
    int nextChild = 0;

    for (int i = 0; i < lineCount; i++) {
      lineHeight = lineHeights.get(i);
      lineViews = lines.get(i);
      int horizontalOffset = lineOffsets.get(i);
      int viewCount = lineViews.size();
      for (int j = 0; j < viewCount; j++) {
        View view = lineViews.get(j);
        if (view.getVisibility() == GONE) {
          continue;
        }

        FlowLayoutParams lp = (FlowLayoutParams) view.getLayoutParams();

        // A child with a match-parent height is measured again to fill its row's height minus its
        // vertical margins.
        if (lp.height == FlowLayoutParams.MATCH_PARENT) {
          int widthSpec;
          if (lp.width == FlowLayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin,
                MeasureSpec.EXACTLY);
          } else if (lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
          } else {
            widthSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.AT_MOST);
          }
          int lineHeightExclMargin = lineHeight - lp.topMargin - lp.bottomMargin;
          view.measure(widthSpec, MeasureSpec.makeMeasureSpec(lineHeightExclMargin, MeasureSpec.EXACTLY));
        }

        int childWidth = view.getMeasuredWidth();
        int childHeight = view.getMeasuredHeight();

        int verticalChildOffset = 0;
        // Unset gravity (-1) fails `isVertical`, so the child stays at the row's top. The switch
        // matches exact values only, so a combined value such as `BOTTOM|LEFT` also stays at the
        // top.
        if (Gravity.isVertical(lp.gravity)) {
          switch (lp.gravity) {
            case Gravity.BOTTOM:
              // Example: a row 60 tall with a child 40 tall and no margins gives 20 for `BOTTOM`,
              // and 10 for center.
              verticalChildOffset = lineHeight - childHeight - lp.topMargin - lp.bottomMargin;
              break;
            case Gravity.CENTER_VERTICAL:
            case Gravity.CENTER:
              verticalChildOffset =
                  (lineHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
              break;
          }
        }
        view.layout(
            horizontalOffset + lp.leftMargin,
            verticalChildOffset + verticalOffset + lp.topMargin + verticalGravityOffset,
            horizontalOffset + lp.leftMargin + childWidth,
            verticalChildOffset + verticalOffset + lp.topMargin + childHeight + verticalGravityOffset);
        // Set from the child's real index, so after the loop it points past the last child placed
        // in any kept row.
        nextChild = indexOfChild(view) + 1;

        // Moves to the next slot, including both margins, so the sum matches the row width used
        // for wrapping.
        horizontalOffset += childWidth + lp.leftMargin + lp.rightMargin;
      }

      verticalOffset += lineHeight;
    }
    // Children past the last row get no room, so they draw nothing.
    for (int i = nextChild; i < getChildCount(); i++) {
      // Zero-size bounds keep these children from drawing and from holding earlier positions.
      getChildAt(i).layout(0, 0, 0, 0);
    }
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    // The default params are match-parent in both directions.
    return createDefaultLayoutParams();
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return createLayoutParams(attrs);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return createLayoutParams(p);
  }

  protected FlowLayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
    return new FlowLayoutParams(p);
  }

  public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
    return new FlowLayoutParams(getContext(), attrs);
  }

  protected FlowLayoutParams createDefaultLayoutParams() {
    return new FlowLayoutParams(FlowLayoutParams.MATCH_PARENT, FlowLayoutParams.MATCH_PARENT);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
    // Adding a child whose params fail this check makes the framework convert them through
    // `generateLayoutParams(ViewGroup.LayoutParams)`.
    return super.checkLayoutParams(lp) && lp instanceof FlowLayoutParams;
  }

  /**
   * Specifies the gravity used to align each row horizontally and all rows vertically.
   *
   * @param gravity the gravity to apply to the rows
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) public void setGravity(int gravity) {
    // The missing parts are filled only when the value differs from the stored one. For example,
    // `CENTER_VERTICAL` becomes `START|CENTER_VERTICAL` on API 14+; a value without a vertical
    // part gets `TOP`. `requestLayout` then places the rows again.
    if (this.gravity != gravity) {
      int hGravity = gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
      if (hGravity == 0) {
        gravity = gravity | (isRtl() ? Gravity.START : Gravity.LEFT);
      }
      int vGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
      if (vGravity == 0) {
        gravity = gravity | Gravity.TOP;
      }
      this.gravity = gravity;

      requestLayout();
    }
  }

  public int getGravity() {
    return gravity;
  }

  /**
   * Set the maximum lines this {@link FlowLayout} is allowed to have.
   */
  public void setMaxLines(int maxLines) {
    // Unlike the XML attribute, this stores the value without a range check; `requestLayout` makes
    // both passes use it.
    this.maxLines = maxLines;
    requestLayout();
  }

  /**
   * `gravity` is -1 when unset. `onLayout` uses it only for exact vertical values: `BOTTOM`,
   * `CENTER_VERTICAL` or `CENTER`.
   */
  public static class FlowLayoutParams extends ViewGroup.MarginLayoutParams {
    public int gravity = -1;

    public FlowLayoutParams(int width, int height) {
      super(width, height);
    }

    public FlowLayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);

      TypedArray a = c.obtainStyledAttributes(attrs, AttrRes.Styleable.FlowLayout_Layout);
      try {
        final int indexGravity = 0;
        // Index 0 of the `FlowLayout_Layout` styleable; -1 when absent.
        gravity = a.getInt(indexGravity, -1);
      } finally {
        a.recycle();
      }
    }

    public FlowLayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }
  }

  /**
   * True on API 14 and up, where `Gravity.START` exists; it does not look at the layout direction.
   */
  private static boolean isRtl() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }
}
