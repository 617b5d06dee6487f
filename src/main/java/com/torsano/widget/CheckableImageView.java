/*
 * An ImageView implementing Checkable. The checked flag is merged into its drawable state so
 * state-list images reflect it, an attribute can make clicks toggle it, and an optional pressed
 * alpha dims the view while pressed. Listeners hear only real changes of the checked flag.
 */
package com.torsano.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.torsano.res.AttrRes;

public class CheckableImageView extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageView view, boolean checked);
    }

    private boolean checked = false;
    private boolean toggleOnClick;
    private float normalAlpha = 1f;
    /**
     * Negative means no pressed alpha effect; -1 until an attribute or setPressedAlpha gives a
     * value.
     */
    private float pressedAlpha = -1f;

    private OnCheckedChangeListener checkedChangeListener;

    public CheckableImageView(Context context) {
        // This constructor reads no attributes, so clicks don't toggle and pressed alpha stays
        // off.
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, AttrRes.Attrs.Checkable);

        // No listener exists yet, so this initial value notifies nobody.
        setChecked(array.getBoolean(0, false));
        toggleOnClick = array.getBoolean(1, false);
        array.recycle();

        array = context.obtainStyledAttributes(attrs, AttrRes.Attrs.CheckableImageView);

        pressedAlpha = array.getFloat(0, -1f);
        array.recycle();

        if (toggleOnClick) {
            setClickable(true);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for the checked state merged below.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (pressedAlpha >= 0) {
            // Uses super.setAlpha so the pressed value isn't recorded as normalAlpha, which holds
            // the value restored on release.
            super.setAlpha(pressed ? pressedAlpha : normalAlpha);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);

        // Records the latest explicit alpha as the value setPressed restores.
        this.normalAlpha = alpha;
    }

    public void setPressedAlpha(float alpha) {
        if (this.pressedAlpha != alpha) {
            this.pressedAlpha = alpha;

            if (isPressed()) {
                setAlpha(alpha);
            }
        }
    }

    @Override
    public boolean performClick() {
        // Toggles before the superclass runs the click listener, so that listener already sees the
        // new state.
        if (toggleOnClick) {
            toggle();
        }

        return super.performClick();
    }
}
