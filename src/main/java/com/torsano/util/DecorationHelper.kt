/*
 * Controls how a root view sits under the status bar and publishes the system window insets it
 * receives. applyStatusBar rewrites the view's system UI flags for the chosen StatusBar mode. When
 * the result keeps layout stable, an insets listener stores each new set of insets in the bindable
 * insets property. It then flushes every registered data binding so layouts can use the new values
 * at once. addBinding holds bindings only weakly, so the helper does not keep them alive.
 */
package com.torsano.util

import android.annotation.TargetApi
import android.app.Activity
import android.databinding.ViewDataBinding
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.torsano.base.delegates.BaseStore
import com.torsano.base.delegates.ObservableDelegates
import java.lang.ref.WeakReference

class DecorationHelper(private val rootView: View) : BaseStore() {
    /**
     * Stays an empty Rect until the insets listener set up in applyStatusBar replaces it.
     */
    var insets: Rect by ObservableDelegates.bindable(24, Rect())
        private set

    enum class StatusBar {
        TRANSLUCENT {
            override fun adjustFlags(flags: Int): Int {
                return flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        },

        OPAQUE {
            override fun adjustFlags(flags: Int): Int {
                return flags
            }
        },

        /**
         * Lays out like TRANSLUCENT, but also hides the status bar through the window's fullscreen
         * flag.
         */
        GONE {
            override fun adjustFlags(flags: Int): Int {
                return TRANSLUCENT.adjustFlags(flags)
            }

            override fun applyToWindow(window: Window) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        };

        abstract fun adjustFlags(flags: Int): Int

        /**
         * Every mode except GONE clears the fullscreen flag, so leaving GONE shows the status bar
         * again.
         */
        open fun applyToWindow(window: Window) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun applyStatusBar(statusBar: StatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        var flags: Int = rootView.systemUiVisibility
        // LAYOUT_STABLE and LAYOUT_FULLSCREEN are cleared first so only the new mode decides them;
        // otherwise OPAQUE after TRANSLUCENT would keep them set.
        flags = flags and (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).inv()
        flags = statusBar.adjustFlags(flags)

        // Only TRANSLUCENT and GONE set LAYOUT_STABLE, so only they draw under the status bar and
        // listen for insets; OPAQUE removes the listener and turns fitsSystemWindows off.
        if (flags and View.SYSTEM_UI_FLAG_LAYOUT_STABLE != 0) {
            rootView.setOnApplyWindowInsetsListener { _, windowInsets ->
                insets = Rect(
                    windowInsets.systemWindowInsetLeft, windowInsets.systemWindowInsetTop,
                    windowInsets.systemWindowInsetRight, windowInsets.systemWindowInsetBottom)
                executePendingBindings()
                // Consuming the insets keeps child views from receiving them as well.
                windowInsets.consumeSystemWindowInsets()
            }
            rootView.fitsSystemWindows = true
        } else {
            rootView.setOnApplyWindowInsetsListener(null)
            rootView.fitsSystemWindows = false
        }
        rootView.systemUiVisibility = flags

        (rootView.context as? Activity)?.window?.also { window ->
            statusBar.applyToWindow(window)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun setLightStatusBar(light: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        // Changes only the light-status-bar bit and keeps the flags that applyStatusBar set.
        if (light) {
            rootView.systemUiVisibility = rootView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            rootView.systemUiVisibility = rootView.systemUiVisibility and
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    private val pendingBindings = ArrayList<WeakReference<ViewDataBinding>>()

    fun addBinding(binding: ViewDataBinding) {
        pendingBindings.add(WeakReference(binding))
    }

    private fun executePendingBindings() {
        // Drops references whose binding has been garbage collected before running the rest.
        pendingBindings.removeAll { it.get() == null }

        pendingBindings.map { ref -> ref.get() }.forEach { binding -> binding?.executePendingBindings() }
    }
}
