/*
 * Supplies a loading placeholder drawable. The loading image is decoded in RGB_565 and held behind
 * a weak reference, so later calls reuse the bitmap until it is garbage collected.
 */
package com.torsano.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.torsano.AzarApplication
import com.torsano.android.R
import com.torsano.graphics.ScaledBitmapDrawable
import java.lang.ref.WeakReference

object LoadingDrawableProvider {
    private var cachedBitmap: WeakReference<Bitmap>? = null

    @JvmStatic
    val loadingDrawable: Drawable
        get() {
            var bitmap = this.cachedBitmap?.get()
            if (bitmap == null) {
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.RGB_565
                bitmap = BitmapFactory.decodeResource(AzarApplication.getInstance().resources, R.drawable.img_loading, options)
                cachedBitmap = WeakReference(bitmap)
            }
            // Each call wraps the shared bitmap in a new drawable.
            return ScaledBitmapDrawable(bitmap!!)
        }
}
