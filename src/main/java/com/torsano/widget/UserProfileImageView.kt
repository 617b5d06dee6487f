/*
 * Loads a user's profile picture into a Fresco drawee view and draws an optional centered overlay
 * drawable on top of it. Every setProfile variant first sets a placeholder through setPlaceHolder,
 * then builds a controller from requests made by createRequest, and swaps it in with
 * setController. If no usable path exists, a null controller is set, or a gender-based drawable
 * resource is shown. The overlay field holds the wrapped drawable that is currently attached to
 * the view's ViewOverlay, and onSizeChanged keeps its bounds equal to the view size.
 */
package com.torsano.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import com.dramezo.api.dto.AttractedUserInfo
import com.dramezo.api.event.broker.PeerProfile
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.torsano.android.R
import com.torsano.common.EmptyProfileImageType
import com.torsano.common.ProfileImages
import com.torsano.common.UserProfile2
import com.torsano.common.UserProfiles
import com.torsano.drawable.OverlayDrawable
import com.torsano.res.AttrRes as Attrs
import com.torsano.util.BitmapUtils

class UserProfileImageView : SimpleDraweeView {
    private var placeholderType = EmptyProfileImageType.NORMAL
    private var overlay: Drawable? = null

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, Attrs.Styleable.UserProfileImageView)
        // index 0: placeholder type, index 1: overlay drawable
        placeholderType = EmptyProfileImageType.fromCode(a.getInt(0, 0))
        setOverlay(a.getDrawable(1))
        // The TypedArray is recycled only after both attributes have been read, because it cannot
        // be read once it has been returned.
        a.recycle()
    }

    /**
     * A null id gives a flat placeholder in the profile_image_placeholder color. Above KitKat the
     * id is set on the current hierarchy. At KitKat or lower, the hierarchy is rebuilt with the
     * drawable, and the old rounding params are copied so the rounding is kept.
     */
    private fun setPlaceHolder(placeRedId: Int?) {
        val context = context
        val hierarchy = hierarchy
        if (placeRedId == null) {
            val color = ResourcesCompat.getColor(context.resources, R.color.profile_image_placeholder, null)
            hierarchy.setPlaceholderImage(ColorDrawable(color))
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            hierarchy.setPlaceholderImage(placeRedId)
        } else {
            val placeholder = ResourcesCompat.getDrawable(resources, placeRedId, null)
            val newHierarchy = GenericDraweeHierarchyBuilder(resources).setPlaceholderImage(placeholder).setRoundingParams(hierarchy.roundingParams).build()
            setHierarchy(newHierarchy)
        }
    }

    private fun isValidPath(imagepath: String): Boolean {
        return BitmapUtils.isUploaded(imagepath)
    }

    private fun toUri(path: String): Uri {
        return BitmapUtils.toUri(path)
    }

    /**
     * A path rejected by BitmapUtils.isUploaded yields a null controller, so no image is requested
     * and only the placeholder set above remains. setOldController lets Fresco reuse the current
     * controller.
     */
    @JvmOverloads
    fun setProfile(imagepath: String, placeRedId: Int?, blur: Boolean = false) {
        setPlaceHolder(placeRedId)
        val controller = if (isValidPath(imagepath)) {
            val request = createRequest(imagepath, blur)
            Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(getController())
                    .build()
        } else {
            null
        }
        setController(controller)
    }

    @JvmOverloads
    fun setProfile(
            largeImagePath: String,
            smallImagePath: String,
            placeRedId: Int?,
            blur: Boolean = false) {
        setPlaceHolder(placeRedId)
        // Both paths must pass the check. If either one fails, nothing loads, even when the other
        // path is valid.
        val controller: DraweeController? = if (!isValidPath(smallImagePath) || !isValidPath(largeImagePath)) {
            null
        } else {
            // When blurred, only the small image is requested, and it goes through the blur
            // postprocessor. The large image is never fetched.
            if (blur) {
                val request = createRequest(smallImagePath, true)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(getController())
                        .build()
            } else {
                val smallImageRequest = createRequest(smallImagePath, blur)
                val largeImageRequest = createRequest(largeImagePath, blur)
                // If the large request fails, this listener replaces the controller with one that
                // loads only the small image. The view then still ends up with a picture.
                val listener = object : BaseControllerListener<ImageInfo>() {
                    override fun onFailure(id: String?, throwable: Throwable?) {
                        val controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(smallImageRequest)
                                .setOldController(getController())
                                .build()
                        setController(controller)
                    }
                }
                // The small image is shown as a low-res preview while the large one loads.
                Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(smallImageRequest)
                        .setImageRequest(largeImageRequest)
                        .setOldController(getController())
                        .setControllerListener(listener)
                        .build()
            }
        }
        setController(controller)
    }

    // profileType: 1 = small image, 2 = large image, 3 = large with small fallback,
    // anything else = large image, or the small one when there is no large one
    @JvmOverloads
    fun setProfile(profile: UserProfile2?, profileType: Int, placeRedId: Int?, blur : Boolean = false) {
        if (profile == null) {
            BitmapUtils.setDrawableResource(this, R.drawable.user_profile_l_place_holder)
        } else when (profileType) {
            1 -> {
                val imagepath = profile.thumbnailUrl
                if (BitmapUtils.isUploaded(imagepath)) {
                    setProfile(imagepath!!, placeRedId, blur)
                } else {
                    val res = ProfileImages.getProfileImageResource(profile.gender, placeholderType)
                    BitmapUtils.setDrawableResource(this, res)
                }
            }
            2 -> {
                val imagepath = profile.profileImageUrl
                if (BitmapUtils.isUploaded(imagepath)) {
                    setProfile(imagepath!!, placeRedId, blur)
                } else {
                    val res = ProfileImages.getProfileImageResource(profile.gender, placeholderType)
                    BitmapUtils.setDrawableResource(this, res)
                }
            }
            3 -> {
                val imagepath = profile.profileImageUrl
                if (BitmapUtils.isUploaded(imagepath)) {
                    val smallImagePath = profile.thumbnailUrl
                    // A missing thumbnail is passed as an empty string. The two-path overload then
                    // loads only if that string also passes its path check.
                    setProfile(imagepath, smallImagePath ?: "", placeRedId, blur)
                } else {
                    val res = ProfileImages.getProfileImageResource(profile.gender, placeholderType)
                    BitmapUtils.setDrawableResource(this, res)
                }
            }
            else -> {
                // The thumbnail is used only when profileImageUrl is null. A non-null but rejected
                // profileImageUrl goes straight to the gender drawable, even if the thumbnail
                // would pass.
                val imagepath = profile.profileImageUrl ?: profile.thumbnailUrl
                if (BitmapUtils.isUploaded(imagepath)) {
                    setProfile(imagepath!!, placeRedId, blur)
                } else {
                    val res = ProfileImages.getProfileImageResource(profile.gender, placeholderType)
                    BitmapUtils.setDrawableResource(this, res)
                }
            }
        }
    }

    /**
     * Type 0 goes to the else branch with no blur. For example, a profile with only a thumbnail
     * loads that thumbnail.
     */
    fun setProfile(profile: UserProfile2?, placeRedId: Int?) {
        setProfile(profile, 0, placeRedId)
    }

    /**
     * When blur is on, the request gets a BlurPostProcessor with radius BLUR_RADIUS (25), which
     * applies to whichever path is passed in.
     */
    private fun createRequest(imagepath: String, blur: Boolean): ImageRequest {
        val path = toUri(imagepath)
        var request = ImageRequestBuilder.newBuilderWithSource(path)
        if (blur) {
            request = request.setPostprocessor(BlurPostProcessor(BLUR_RADIUS, context))
        }
        return request.build()
    }

    /**
     * The previous wrapper is detached from the view's ViewOverlay before a new one is attached,
     * so repeated calls never stack overlays. Passing null only removes the current overlay.
     */
    fun setOverlay(overlay: Drawable?) {
        this.overlay?.let {
            getOverlay().remove(it)
        }

        if (overlay != null) {
            this.overlay = OverlayDrawable(overlay, android.view.Gravity.CENTER)
            this.overlay?.let {
                // The bounds use the current size, which may be zero before layout. onSizeChanged
                // corrects them later.
                it.setBounds(0, 0, width, height)
                getOverlay().add(it)
            }
        } else {
            this.overlay = null
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        overlay?.let {
            it.setBounds(0, 0, w, h)
        }
    }

    /**
     * These are static entry points that take the view as their first argument. A null Boolean is
     * treated as no blur.
     */
    companion object ProfileBinder {
        private const val BLUR_RADIUS = 25
        @JvmStatic fun setOverlay(v: UserProfileImageView, drawable: Drawable?) = v.setOverlay(drawable)
        /**
         * UserProfile2 and PeerProfile use type 3 with a null placeholder id, so the color
         * placeholder shows while loading.
         */
        @JvmStatic fun setProfile(v: UserProfileImageView, p: UserProfile2?, b: Boolean?) = v.setProfile(p, 3, null, b ?: false)
        @JvmStatic fun setProfile(v: UserProfileImageView, p: PeerProfile?, b: Boolean?) = v.setProfile(UserProfiles.fromPeerProfile(p), 3, null, b ?: false)
        /**
         * A null AttractedUserInfo leaves the view unchanged. Missing URLs become empty strings,
         * and the placeholder resource is chosen from the gender.
         */
        @JvmStatic fun setProfile(v: UserProfileImageView, p: AttractedUserInfo?, b: Boolean?) {
            if (p != null) {
                val largeImagePath = p.largeProfileImageUrl ?: ""
                val smallImagePath = p.smallProfileImageUrl ?: ""
                val placeRedId = ProfileImages.getProfileImageResource(p.gender)
                v.setProfile(largeImagePath, smallImagePath, placeRedId, b ?: false)
            }
        }
    }
}
