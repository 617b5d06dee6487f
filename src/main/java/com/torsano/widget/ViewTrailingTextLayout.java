/*
 * Places the second child at the end of the first child's last text line. A space is appended to
 * the text with an ImageSpan over a TrailingSpacerDrawable, and onMeasure sizes that drawable to
 * the trailing view's width plus its left margin, so the text leaves room for it. onLayout then
 * puts the trailing view at the right end of the last line, centred on that line and shifted by
 * the TextView's vertical gravity. The updating flag keeps the text watcher from reacting to the
 * layout's own edits.
 */
package com.torsano.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsano.TrailingSpacerDrawable;

/**
 * Text에 trailing space를 추가해서 뒤에 붙은 View가 붙게 하기 위한 Custom Layout.
 * 반드시 TextView, View 순서로 배치해야 하며, Multi line text일 경우 항상 마지막 줄의 끝에 trailing view가 붙는다.
 */
public class ViewTrailingTextLayout extends ViewGroup {

    private TextView textView;
    private View trailingView;
    private TrailingSpacerDrawable trailingSpan;
    /**
     * True while this layout edits the text itself, so afterTextChanged does not append another
     * spacer in response.
     */
    private boolean updating;

    public ViewTrailingTextLayout(Context context) {
        super(context);
    }

    public ViewTrailingTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewTrailingTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textView = (TextView) getChildAt(0);
        trailingView = getChildAt(1);

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (!updating) {
                    appendSpacer(s);
                }
            }
        });

        // If the TextView's text is not in an editable buffer, it is set again as EDITABLE while
        // updating is true. That way the watcher skips this pass, and the spacer is appended
        // exactly once below.
        Editable editable = textView.getEditableText();
        if (editable == null) {
            updating = true;
            textView.setText(textView.getText(), TextView.BufferType.EDITABLE);
            updating = false;
            editable = textView.getEditableText();
        }
        appendSpacer(editable);
    }

    private void appendSpacer(Editable editable) {
        updating = true;
        editable.append(' ');
        // A new drawable each time; the field points to the latest one, which onMeasure sizes.
        trailingSpan = new TrailingSpacerDrawable();
        int length = editable.length();
        // The span covers only the appended space: "Hi" becomes "Hi " with the span on [2, 3).
        editable.setSpan(new ImageSpan(trailingSpan), length-1, length, Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
        updating = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The trailing view is measured without limits first, because its size decides the
        // spacer's size.
        trailingView.measure(w, h);

        // The left margin becomes part of the spacer's width: a 40px view with an 8px margin
        // reserves 48px. The cast relies on generateLayoutParams giving margin params.
        w = trailingView.getMeasuredWidth() + ((ViewGroup.MarginLayoutParams) trailingView.getLayoutParams()).leftMargin;
        h = trailingView.getMeasuredHeight();
        trailingSpan.setBounds(0, 0, w, h);

        int pWidth = getPaddingLeft() + getPaddingRight();
        int pHeight = getPaddingTop() + getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The text gets the parent's mode with the padding taken off the size; UNSPECIFIED passes
        // through unchanged.
        w = widthMode == MeasureSpec.UNSPECIFIED ?
                MeasureSpec.UNSPECIFIED : MeasureSpec.makeMeasureSpec(widthSize - pWidth, widthMode);
        h = heightMode == MeasureSpec.UNSPECIFIED ?
                MeasureSpec.UNSPECIFIED : MeasureSpec.makeMeasureSpec(heightSize - pHeight, heightMode);

        textView.measure(w, h);

        int width = pWidth + textView.getMeasuredWidth();
        int height = pHeight + textView.getMeasuredHeight();

        final int minWidth = getSuggestedMinimumWidth();
        final int minHeight = getSuggestedMinimumHeight();

        boolean remeasure = false;
        // Minimum sizes apply only where the parent left a dimension UNSPECIFIED, and then the
        // text is measured again at exactly that size.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            if (width < minWidth) {
                width = minWidth;
                remeasure = true;
            }
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            if (height < minHeight) {
                height = minHeight;
                remeasure = true;
            }
        }

        if (remeasure) {
            w = MeasureSpec.makeMeasureSpec(width - pWidth, MeasureSpec.EXACTLY);
            h = MeasureSpec.makeMeasureSpec(height - pHeight, MeasureSpec.EXACTLY);
            textView.measure(w, h);
        }

        // The trailing view adds nothing directly here; its space is already inside the text
        // through the spacer.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        textView.layout(
                left, top,
                left + textView.getMeasuredWidth(),
                top + textView.getMeasuredHeight()
        );

        Layout layout = textView.getLayout();

        // The last line's width includes the spacer, so the view's left edge is lineWidth minus
        // viewWidth. With lineWidth 200 and a 40px view it sits at padding + 160, leaving the
        // margin as a gap before it.
        int line = layout.getLineCount() - 1;
        int lineWidth = (int) layout.getLineWidth(line);
        int lineTop = layout.getLineTop(line);
        int lineHeight = layout.getLineBottom(line) - lineTop;

        int viewWidth = trailingView.getMeasuredWidth();
        int viewHeight = trailingView.getMeasuredHeight();

        left += lineWidth - viewWidth;
        // Centres the view on the line: with a line height of 30 and a view height of 20, it moves
        // down 5px.
        top += getVerticalOffset(textView) + lineTop + (lineHeight - viewHeight) / 2;

        trailingView.layout(left, top, left + viewWidth, top + viewHeight);
    }

    /**
     * Offset of the text layout inside the TextView for its vertical gravity. For a 100px-high
     * view with 60px of text centred, the offset is 20. It reads getHeight, so the TextView must
     * already be laid out.
     */
    private static int getVerticalOffset(TextView view) {
        int offset;
        switch (view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                offset = (view.getHeight() - view.getLayout().getHeight()) / 2;
                break;
            case Gravity.BOTTOM:
                offset = view.getHeight() - view.getLayout().getHeight();
                break;
            default:
            case Gravity.TOP:
                offset = 0;
                break;
        }

        return offset;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children get margin params, so onMeasure can read the trailing view's leftMargin.
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }
}
