/*
 * After each layout, shifts the left and right compound drawables horizontally so the icon and
 * text sit together as a centered group instead of the icon staying at the button's edge. The text
 * width is measured with the button's paint and kept in textBounds.
 */
package com.torsano.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class CenteredIconButton extends Button {
    private Rect textBounds = new Rect();

    public CenteredIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CenteredIconButton(Context context) {
        this(context, null);
    }

    public CenteredIconButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        CharSequence text = getText();

        // For empty text textBounds keeps its previous measurement, zero width before any text.
        if (!TextUtils.isEmpty(text)) {
            getPaint().getTextBounds(text.toString(), 0, text.length(), textBounds);
        }

        int viewWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
        Drawable[] drawables = getCompoundDrawables();

        if (drawables[0] != null) {
            Rect bounds = drawables[0].copyBounds();
            // For example, content width 200, text 80, icon 24, zero offset and padding 8: (200 -
            // 104) / 2 - 8 = 40.
            bounds.offsetTo((viewWidth - (textBounds.width() + bounds.width()) + getRightPaddingOffset()) / 2 - getCompoundDrawablePadding(), bounds.top);
            drawables[0].setBounds(bounds);
        }

        if (drawables[2] != null) {
            Rect bounds = drawables[2].copyBounds();
            // With the same numbers: (104 - 200) / 2 + 8 = -40, a shift the other way.
            bounds.offsetTo((textBounds.width() + bounds.width() - viewWidth + getLeftPaddingOffset()) / 2 + getCompoundDrawablePadding(), bounds.top);
            drawables[2].setBounds(bounds);
        }
    }
}
