/*
 * Measures and draws an inline drawable so that it sits centred on its line of text. getSize
 * reports the drawable's right bound as the span width. When the drawable is taller than the
 * chosen line band, getSize widens the font metrics by the difference. draw then moves the canvas
 * so that the drawable's middle meets the band's middle. Both methods read the band from
 * useAscent, so it should be set before the text is laid out.
 */
package com.torsano.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan whose drawable is centred vertically on the text line, for example the call icon in
 * a chat list preview. By default the line runs from the font's top to bottom; with useAscent it
 * runs from ascent to descent instead.
 */
public class CenteredImageSpan extends ImageSpan {

    private boolean useAscent = false;

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    public void setUseAscent(boolean useAscent) {
        this.useAscent = useAscent;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        int width = drawable.getBounds().right;
        if (fm != null) {
            // The line keeps the text's own height unless the drawable is taller.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int lineTop = useAscent ? pfm.ascent : pfm.top;
            int lineBottom = useAscent ? pfm.descent : pfm.bottom;
            int drawableHeight = drawable.getBounds().height();
            // Example: a band from top -12 to bottom 4 (16 px) and a 23 px drawable give extra 7.
            // Ascent and top rise by 3 and descent and bottom drop by 4, so an odd extra puts its
            // spare pixel at the bottom.
            int extra = Math.max(0, drawableHeight - (lineBottom - lineTop));
            fm.ascent = pfm.ascent - extra / 2;
            fm.descent = pfm.descent + (extra - extra / 2);
            fm.top = pfm.top - extra / 2;
            fm.bottom = pfm.bottom + (extra - extra / 2);
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
            int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int lineTop = y + (useAscent ? fm.ascent : fm.top);
        int lineBottom = y + (useAscent ? fm.descent : fm.bottom);
        // Example: with baseline y 100 and the band at 88 to 104, a 24 px drawable gets transY 84
        // and spans 84 to 108, centred on 96.
        int transY = (lineTop + lineBottom - drawable.getBounds().height()) / 2;
        // save and restore keep the translation from moving whatever the canvas draws after this
        // span.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
