/*
 * An edit field whose end drawable acts as a clear button. A touch on the right drawable empties
 * the text while enabled, and as its own TextWatcher it hides that drawable with alpha 0 whenever
 * the text is empty. Disabling the view stops clearing and hides the drawable.
 */
package com.torsano.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class ClearableEditText extends DrawableTouchEditText implements TextWatcher {
    boolean clearEnabled = true;

    public ClearableEditText(Context context) {
        super(context);
        setupClearButton();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClearButton();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClearButton();
    }

    public void setupClearButton() {
        setOnDrawableTouchListener((position) -> {
            if (clearEnabled && position == OnDrawableTouchListener.DrawablePosition.RIGHT) {
                clearText();
            }
        });
        addTextChangedListener(this);
        // Clearing after the watcher is registered runs afterTextChanged, which hides the icon for
        // the empty start.
        clearText();
    }

    public void clearText() {
        setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Drawable drawableEnd = getDrawableEnd();

        if (drawableEnd != null) {
            drawableEnd.setAlpha((s.length() == 0) ? 0 : 255);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        clearEnabled = enabled;

        // Re-enabling doesn't restore the drawable; the next text change does.
        if (!enabled) {
            Drawable drawableEnd = getDrawableEnd();

            if (drawableEnd != null) {
                drawableEnd.setAlpha(0);
            }
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        if (maxLines == 1) {
            // A limit of one also switches to single-line mode first.
            super.setSingleLine();
        }

        super.setMaxLines(maxLines);
    }

    private Drawable getDrawableEnd() {
        // Prefers the relative end drawable and falls back to the absolute right one, so either
        // way of setting it is found.
        Drawable end = getCompoundDrawablesRelative()[2];

        return end == null ? getCompoundDrawables()[2] : end;
    }
}
