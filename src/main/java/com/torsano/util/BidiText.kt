/*
 * Version-gated wrappers for Android APIs that changed across SDK levels: setting a background,
 * parsing HTML, sizing a drawable with its insets, and reading or setting an audio stream's mute
 * state. On older SDKs, each method falls back to the older call, a manual adjustment or
 * reflection. The two padded-size methods share one lazily created scratch Rect. Each call
 * overwrites that Rect before reading it.
 */
package com.torsano.util

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.media.AudioManager
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View

object BidiText {
  @JvmStatic
  fun setBackgroundCompat(view: View, ress: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      view.setBackgroundResource(ress)
    } else {
      // Keeps the view's padding across the background change
      @Suppress("DEPRECATION")
      run {
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom

        view.setBackgroundResource(ress)
        view.setPadding(left, top, right, bottom)
      }
    }
  }

  /** Parses HTML with the [Html.fromHtml] variant available on the running SDK version. */
  @Suppress("DEPRECATION")
  @JvmStatic
  fun fromHtmlCompat(source: String): Spanned {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      Html.fromHtml(source)
    } else {
      Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
    }
  }

  @JvmStatic
  fun getPaddedWidth(drawable: Drawable): Int {
    // On M and later, or for any drawable that is not an InsetDrawable, the intrinsic width is
    // returned as is. Otherwise the insets reported by getPadding are added: intrinsic 24 with
    // left and right insets of 4 gives 32.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || drawable !is InsetDrawable) {
      drawable.intrinsicWidth
    } else {
      drawable.getPadding(tempRect)
      tempRect.left + drawable.intrinsicWidth + tempRect.right
    }
  }

  @JvmStatic
  fun getPaddedHeight(drawable: Drawable): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || drawable !is InsetDrawable) {
      drawable.intrinsicHeight
    } else {
      drawable.getPadding(tempRect)
      tempRect.top + drawable.intrinsicHeight + tempRect.bottom
    }
  }

  fun isStreamMuted(am: AudioManager, streamType: Int): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      am.isStreamMute(streamType)
    } else {
      try {
        // Below M the method is looked up by reflection, and any exception from the lookup, the
        // invoke or the cast gives false.
        val isStreamMuteMethod = AudioManager::class.java.getMethod("isStreamMute", Int::class.javaPrimitiveType)
        isStreamMuteMethod.invoke(am, streamType) as Boolean
      } catch (e: Exception) {
        false
      }
    }
  }

  fun setStreamMuted(am: AudioManager, streamType: Int, muted: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // On M and later, muting uses adjustStreamVolume with flags 0, so no UI or sound is
      // requested.
      am.adjustStreamVolume(
          streamType,
          if (muted) AudioManager.ADJUST_MUTE else AudioManager.ADJUST_UNMUTE,
          0
      )
    } else {
      if (!muted) {
        am.setStreamMute(streamType, false)
      } else {
        am.setStreamMute(streamType, true)
      }
    }
  }

  /**
   * Lazily created scratch Rect that getPaddedWidth and getPaddedHeight fill through getPadding on
   * each call.
   */
  private val tempRect by lazy { Rect() }
}
