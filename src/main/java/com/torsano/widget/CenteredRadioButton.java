/*
 * Replaces the radio button's standard button with a drawable read from attributes and draws it
 * over the control, centered horizontally and placed vertically by the view's gravity.
 * drawableStateChanged forwards the button's state to that drawable so a state-list drawable can
 * show checked or pressed looks.
 */
package com.torsano.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.torsano.res.AttrRes;

public class CenteredRadioButton extends RadioButton {
    private Drawable centeredDrawable;

    public CenteredRadioButton(Context context) {
        super(context);
        loadAttributes(context, null, -1);
    }

    public CenteredRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, -1);
    }

    public CenteredRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    private final void loadAttributes(final Context context,
                                      final AttributeSet attrs,
                                      final int defStyleAttr) {
        final TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.Attrs.CenteredRadioButton,
                defStyleAttr, 0);

        centeredDrawable = a.getDrawable(0);

        a.recycle();

        // Makes the standard button transparent so only the custom drawable shows.
        setButtonDrawable(android.R.color.transparent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn after the superclass, so the drawable lands on top of any text.
        super.onDraw(canvas);

        if (centeredDrawable != null) {
            int topmargin = 0;
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int dHeight = centeredDrawable.getIntrinsicHeight();

            // Vertical gravity other than top, center or bottom leaves the drawable at the top.
            // Centered, a 48-pixel view and a 24-pixel drawable give a top of 12.
            switch (gravity) {
                case Gravity.TOP:
                    topmargin = 0;
                    break;
                case Gravity.CENTER_VERTICAL:
                    topmargin = (getHeight() - dHeight) / 2;
                    break;
                case Gravity.BOTTOM:
                    topmargin = getHeight() - dHeight;
                    break;
            }

            int dWidth = centeredDrawable.getIntrinsicWidth();
            // The drawable keeps its intrinsic size; it is not scaled to the view.
            int leftMargin = (getWidth() - dWidth) / 2;

            centeredDrawable.setBounds(leftMargin, topmargin, leftMargin + dWidth, topmargin + dHeight);
            centeredDrawable.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (centeredDrawable != null) {
            centeredDrawable.setState(getDrawableState());

            // Redraws because onDraw sets the bounds and draws the drawable each time.
            invalidate();
        }
    }
}
