/*
 * Shrinks a TextView's font until its text fits the content area, searching down toward a minimum
 * size. Size setters store the requested size as an upper bound and clear a cache. Text changes,
 * size changes and line-limit setters all trigger resizeText, which binary-searches sizes using a
 * measuring callback on a private paint copy. onMeasure must have supplied the available width
 * first. The result is applied in pixels through the superclass, so the stored upper bound
 * survives.
 */
package com.torsano.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.torsano.res.AttrRes;

@SuppressWarnings("unused")
public class AutoResizeTextView extends TextView {
    /**
     * Measures the text at a trial size and answers -1 when it fits inside targetBounds and +1
     * otherwise; it never answers 0. It leaves the trial size set on textPaint.
     */
    private final SizeTester sizeTester = new SizeTester() {
        @Override
        public int checkFit(int fontSize, RectF targetBounds) {
            textPaint.setTextSize(fontSize);

            String text = getText().toString();

            // One line: height is the font's line spacing and width the unwrapped text width, so
            // long text fails on width instead of wrapping.
            if (getMaxLines() == 1) {
                measuredTextRect.bottom = textPaint.getFontSpacing();
                measuredTextRect.right = textPaint.measureText(text);
            } else {
                final StaticLayout layout = new StaticLayout(
                        text,
                        textPaint,
                        availableWidth,
                        Layout.Alignment.ALIGN_NORMAL,
                        lineSpacingMultiplier,
                        lineSpacingAdd,
                        true);

                // Going over the line limit counts as not fitting; -1 means no limit.
                if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                    return +1;
                }

                measuredTextRect.bottom = layout.getHeight();

                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) {
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }
                measuredTextRect.right = maxWidth;
            }

            // Keeps the origin at 0,0 so contains compares size alone against bounds that also
            // start at 0,0.
            measuredTextRect.offsetTo(0, 0);

            if (targetBounds.contains(measuredTextRect)) {
                return -1;
            } else {
                return +1;
            }
        }
    };
    
    private RectF measuredTextRect = new RectF();
    private boolean initialized;
    private boolean singleLine;
    /**
     * Requested size in pixels and the exclusive upper end of each search; only the setTextSize
     * overrides change it.
     */
    private float textSize;
    private float minTextSize;
    /**
     * Width inside compound padding from the last onMeasure that gave a positive value; zero until
     * then.
     */
    private int availableWidth;
    /**
     * Line limit seen by getMaxLines; -1 means unlimited, and resizeText changes it temporarily
     * while trying line counts.
     */
    private int currentMaxLines;

    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingAdd = 0.0f;
    private OnSizeChangedListener sizeChangedListener;
    private TextPaint textPaint;
    private RectF textBounds;

    /**
     * Found sizes keyed by text length, so texts of equal length share an entry until a clear.
     */
    private SparseIntArray textSizeCache;

    private boolean useCache = true;

    private interface SizeTester {
        /**
         * Tests if the text fits to the rectangle.
         *
         * @param suggestedSize size to test
         * @param availableSpace the size in which the text should be fit 
         * @return a negative value if the text fits into the area,
         *         0 if it fits exactly,
         *         a positive value if it is too large for the area.
         */
        int checkFit(final int suggestedSize, final RectF availableSpace);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(AutoResizeTextView view, int oldSize, int newSize);
    }
    
    public AutoResizeTextView(Context context) {
        super(context);

        loadAttributes(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context ctx, AttributeSet attrs) {
        TypedArray arr = ctx.obtainStyledAttributes(attrs, AttrRes.Attrs.AutoResizeTextView);
        minTextSize = arr.getDimension(1, 20);
        singleLine = arr.getBoolean(0, false);
        arr.recycle();

        // A copy, so trial sizes set while measuring leave the view's drawing paint alone.
        textPaint = new TextPaint(getPaint());

        textSize = getTextSize();
        textBounds = new RectF();

        textSizeCache = new SparseIntArray();

        // Zero means no limit was stored, so it becomes the -1 no-limit marker.
        if (currentMaxLines == 0) {
            currentMaxLines = -1;
        }

        initialized = true;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        resizeText();
    }

    @Override
    public void setTextSize(float size) {
        // This variant treats the size as sp; for example, 14 at density 2.0 and font scale 1.0
        // gives 28 pixels.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        textSizeCache.clear();

        resizeText();
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);

        if (maxlines == 1) {
            super.setSingleLine();
        }

        currentMaxLines = maxlines;
        requestResize();
    }

    /**
     * Reports the stored field rather than the superclass value, so checkFit and resizeText see -1
     * for unlimited and the temporary counts resizeText sets.
     */
    @Override
    public int getMaxLines() {
        return currentMaxLines;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();

        currentMaxLines = 1;
        requestResize();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);

        if (singleLine) {
            currentMaxLines = 1;
        } else {
            currentMaxLines = -1;
        }

        requestResize();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);

        currentMaxLines = lines;
        requestResize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());

        textSizeCache.clear();

        resizeText();
    }

    /**
     * Stored for the StaticLayout in checkFit; no resize runs here.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);

        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
    }


    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestResize();
    }

    private void requestResize() {
        resizeText();
    }

    private void resizeText() {
        if (!initialized) return;

        // Uses the last measured height, so before the first measure the height limit starts from
        // 0.
        final int targetHeight = getMeasuredHeight();

        final int startSize = ((int) minTextSize);
        final int heightLimit = targetHeight - getCompoundPaddingBottom()
                - getCompoundPaddingTop();

        textBounds.right = availableWidth;
        textBounds.bottom = heightLimit;

        int textSize = ((int) this.textSize);

        int lastBestSize = textSize;
        int maxLines = getMaxLines();

        // With the singleLine attribute, line counts from 1 up to maxLines are tried, stopping at
        // the first count where the found size fits; otherwise only maxLines is tried. If maxLines
        // is -1 with stepping on, the loop never runs and the requested size is kept.
        final int start = singleLine ? 1 : maxLines;

        for (int i = start; i <= maxLines; i++) {
            currentMaxLines = i;

            // The cache key ignores the line count, so entries found under fewer lines are
            // dropped.
            if (i > 1) {
                textSizeCache.clear();
            }

            lastBestSize = findTextSize(startSize, textSize, sizeTester, textBounds);

            // The found size is checked again at this line count; the last count ends the loop
            // regardless.
            if (i == maxLines || sizeTester.checkFit(lastBestSize, textBounds) == -1) {
                break;
            }
        }
        currentMaxLines = maxLines;

        // One density-independent pixel in pixels, e.g. 3 at density 2.75; smaller changes don't
        // notify the listener.
        int minSizeDiff = Math.round(1.0f * Resources.getSystem().getDisplayMetrics().density);

        if (Math.abs(textSize - lastBestSize) > minSizeDiff && sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(this, textSize, lastBestSize);
        }

        // Goes through the superclass in pixels, which leaves this.textSize as the upper bound for
        // later searches.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, lastBestSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Under AT_MOST the full offered width is used, not the possibly narrower measured width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        final int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();

        if (availableWidth > 0) {
            this.availableWidth = availableWidth;
        }
    }

    private int findTextSize(int minTextSize, int maxTextSize, SizeTester sizeTester, RectF availableSpace) {
        int textSize;

        if (!useCache) {
            textSize = binarySearchTextSize(minTextSize, maxTextSize, sizeTester, availableSpace);
        } else {
            final String text = getText().toString();
            // Empty text uses key 0; a 0 from get means no entry.
            final int key = TextUtils.isEmpty(text) ? 0 : text.length();
            textSize = textSizeCache.get(key);
            if (textSize == 0) {
                textSize = binarySearchTextSize(minTextSize, maxTextSize, sizeTester, availableSpace);
                textSizeCache.put(key, textSize);
            }
        }

        return textSize;
    }

    /**
     * Searches sizes from minTextSize to maxTextSize - 1. With min 20, max 40 and sizes up to 31
     * fitting: mid 29 fits (low 30), mid 34 fails (high 33), mid 31 fits (low 32), mid 32 fails
     * (high 31, lastBest 31), so 31 is returned.
     */
    private static int binarySearchTextSize(int minTextSize, int maxTextSize, SizeTester sizeTester, RectF availableSpace) {
        int lastBest = minTextSize;
        int low = minTextSize;
        int high = maxTextSize - 1;
        int middle;
        while (low <= high) {
            middle = (low + high) >>> 1;
            int fitResult = sizeTester.checkFit(middle, availableSpace);
            if (fitResult < 0) {
                lastBest = low;
                low = middle + 1;
            } else if (fitResult > 0) {
                high = middle - 1;
                lastBest = high;
            } else {
                return middle;
            }
        }
        return lastBest;
    }

    @Override
    protected void onTextChanged(final CharSequence text,
                                 final int start,
                                 final int before,
                                 final int after) {
        super.onTextChanged(text, start, before, after);
        requestResize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached sizes depend on the bounds, so they are cleared even when the dimensions repeat.
        textSizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            requestResize();
        }
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }
}
