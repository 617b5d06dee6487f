/*
 * Inflates a layout into the parent of an anchor view at the anchor's position, and bindView takes
 * the inflated view back out.
 */
package com.torsano.common.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torsano.base.removeFromParent

class BeforeViewInserter(private val layoutRes: Int,
                         private val beforeThisView: View) : PopupView {
    override fun getView(): View {
        // Throws if the anchor is detached or its parent is not a ViewGroup.
        val parent = beforeThisView.parent as ViewGroup
        val inflated = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        // Inserting at the anchor's index puts the new view just before it and moves the anchor
        // one slot later.
        parent.addView(inflated, parent.indexOfChild(beforeThisView))
        return inflated
    }

    override fun bindView(inflated: View) {
        inflated.removeFromParent()
    }
}
