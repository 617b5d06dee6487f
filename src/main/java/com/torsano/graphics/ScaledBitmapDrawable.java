/*
 * Computes a centre-crop matrix once per bounds change and reuses it in every draw, clipping to
 * the bounds so the scaled overflow is hidden. Alpha and colour filter go to a filtering paint.
 * Opacity reflects the bitmap's alpha channel and the paint's alpha, and the intrinsic size is the
 * bitmap's pixel size.
 */
package com.torsano.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap scaled to cover the drawable's bounds, keeping its aspect ratio and cropping the
 * overflow equally on both sides. The bitmap may be shared by several drawables.
 */
public class ScaledBitmapDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public ScaledBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        matrix.reset();
        final int bw = bitmap.getWidth();
        final int bh = bitmap.getHeight();
        // An empty bitmap or empty bounds leaves the identity matrix from the reset, so the code
        // never divides by a zero bitmap size.
        if (bw == 0 || bh == 0 || bounds.isEmpty()) {
            return;
        }
        // The larger ratio makes the bitmap cover both axes. For example, a 200x100 bitmap in
        // 100x100 bounds scales by 1 and shifts left by 50, cropping 50 px from each side.
        final float scale = Math.max(bounds.width() / (float) bw, bounds.height() / (float) bh);
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left + (bounds.width() - bw * scale) / 2f,
                bounds.top + (bounds.height() - bh * scale) / 2f);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Restoring to the saved count keeps the clip from affecting whatever the canvas draws
        // next.
        final int save = canvas.save();
        canvas.clipRect(bounds);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return bitmap.hasAlpha() || paint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
