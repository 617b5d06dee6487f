/*
 * A Drawable that paints nothing: draw, setAlpha and setColorFilter are no-ops, and getOpacity
 * reports TRANSPARENT. Only the bounds its user sets give it any effect, as the size of the space
 * it reserves.
 */
package com.torsano;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * An empty drawable whose bounds reserve room in a line of text (through an ImageSpan) for a view
 * laid out over it; it draws nothing.
 */
public class TrailingSpacerDrawable extends Drawable {

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
