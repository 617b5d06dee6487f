/*
 * Shows images through a Fresco controller whose preview-frame decoding and animation auto-play
 * come from XML attributes. setImageURI stores the request while ready is false, and the init
 * block replays it once those attributes are read, so the controller is built with them.
 */
package com.torsano.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.torsano.res.AttrRes

class AnimatingDraweeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : SimpleDraweeView(context, attrs, defStyle) {

    private var decodePreviewFrame: Boolean = false
    private var autoPlay: Boolean = false
    private var ready = false
    private var pendingRequest: PendingRequest? = null

    init {
        // Attribute index 1 sets preview-frame decoding with a default of false, and index 0 sets
        // auto-play with a default of true.
        context.obtainStyledAttributes(attrs, AttrRes.Styleable.AnimatingDraweeView).let {
            decodePreviewFrame = it.getBoolean(1, false)
            autoPlay = it.getBoolean(0, true)
            it.recycle()
        }

        // Zero fade duration makes each new image appear at once instead of fading in.
        hierarchy.fadeDuration = 0

        ready = true
        pendingRequest?.let {
            setImageURI(it.uri, it.callerContext)
            pendingRequest = null
        }
    }

    override fun setImageURI(uri: Uri?, callerContext: Any?) {
        if (!ready) {
            pendingRequest = PendingRequest(uri = uri, callerContext = callerContext)
        } else if (uri == null) {
            // A null URI goes straight to the superclass; the cast selects the Uri overload.
            super.setImageURI(null as Uri?, callerContext)
        } else {
            // Each non-null URI builds a new controller with the stored decode and auto-play
            // flags, and hands over the current one as the old controller.
            controller = Fresco.newDraweeControllerBuilder()
                    .setCallerContext(callerContext)
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                            .setImageDecodeOptions(ImageDecodeOptionsBuilder()
                                    .setDecodePreviewFrame(decodePreviewFrame).build())
                            .build())
                    .setAutoPlayAnimations(autoPlay)
                    .setOldController(controller)
                    .build()
        }
    }

    private class PendingRequest(val uri: Uri?, val callerContext: Any?)

    companion object {
        /**
         * Static helper that takes a string URI and forwards it to the inherited
         * setImageURI(String) overload.
         */
        @JvmStatic
        fun setActualImageUri(view: AnimatingDraweeView, uri: String?) {
            view.setImageURI(uri)
        }
    }
}
