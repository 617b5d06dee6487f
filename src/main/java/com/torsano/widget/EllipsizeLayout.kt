/*
 * Lays out two children in a row, with child 0 on the left and child 1 pinned to the right edge.
 * The right child is measured first against the available width and the left child gets what
 * remains, so the left one shrinks when space runs short. After measuring, both children are
 * remeasured to one shared height, and onLayout centres them vertically. The layout needs at least
 * two children with MarginLayoutParams; any further children are neither measured nor placed.
 */
package com.torsano.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

class EllipsizeLayout : ViewGroup {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Margin params let XML margins through. Only the target's right margin and the additional
     * view's left margin are used, and together they form the gap between the two.
     */
    override fun generateLayoutParams(attrs: AttributeSet) = MarginLayoutParams(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val target = getChildAt(0)
        val additional = getChildAt(1)

        val paddingSize = paddingLeft + paddingRight
        val paddingMeasure = paddingTop + paddingBottom
        val targetLayoutParams = target.layoutParams as MarginLayoutParams
        val additionalLayoutParams = additional.layoutParams as MarginLayoutParams
        val marginSize = targetLayoutParams.rightMargin + additionalLayoutParams.leftMargin

        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // Width and height are the space left inside the padding, and width also has both margins
        // taken off. Example: AT_MOST 300 with 8 px padding per side and 4 px margins gives 300 -
        // 16 - 8 = 276.
        val width = View.MeasureSpec.getSize(widthMeasureSpec) - paddingSize - marginSize
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec) - paddingMeasure

        // Only AT_MOST and EXACTLY widths constrain the children. For UNSPECIFIED and any other
        // mode, both are measured unbounded. Heights are passed as EXACTLY only in the fallback
        // branch, which covers an EXACTLY height; AT_MOST and UNSPECIFIED heights let the children
        // pick their own, and the result is clamped below.
        when (widthMode) {
            View.MeasureSpec.AT_MOST -> when (heightMode) {
                View.MeasureSpec.AT_MOST -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    // Continuing the example, if the additional view measures 60, the target gets
                    // at most 276 - 60 = 216.
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(width - additional.measuredWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                }
                View.MeasureSpec.UNSPECIFIED -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(width - additional.measuredWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                }
                else -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(width - additional.measuredWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                }
            }
            // With an unbounded width, both children take their natural width, so the target is
            // not narrowed.
            View.MeasureSpec.UNSPECIFIED -> when (heightMode) {
                View.MeasureSpec.AT_MOST -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                }
                View.MeasureSpec.UNSPECIFIED -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                }
                else -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                }
            }
            View.MeasureSpec.EXACTLY -> when (heightMode) {
                View.MeasureSpec.AT_MOST -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    // With an exact width, the target takes all the remaining space, so w below
                    // adds back to exactly the spec size.
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(width - additional.measuredWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                }
                View.MeasureSpec.UNSPECIFIED -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(width - additional.measuredWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                }
                else -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(width - additional.measuredWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                }
            }
            else -> when (heightMode) {
                View.MeasureSpec.AT_MOST -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                }
                View.MeasureSpec.UNSPECIFIED -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                }
                else -> {
                    additional.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                }
            }
        }

        // Width is the sum of padding, margins and both children, and it is not clamped to the
        // spec. Height is the taller child plus vertical padding, and at least the suggested
        // minimum.
        var w = paddingSize + target.measuredWidth + marginSize + additional.measuredWidth
        var h = max(paddingMeasure + max(target.measuredHeight, additional.measuredHeight), suggestedMinimumHeight)
        // Under AT_MOST the height is capped at the spec size. Children of 40 and 52 with 4 px
        // padding per side give 60, which a limit of 50 cuts to 50.
        if (heightMode == View.MeasureSpec.AT_MOST)
            h = min(h, height + paddingMeasure)

        // Both children are forced to the same inner height so that onLayout can place them with
        // one top and bottom.
        remeasureToHeight(target, h - paddingMeasure)
        remeasureToHeight(additional, h - paddingMeasure)

        setMeasuredDimension(w, h)
    }

    private fun remeasureToHeight(view: View, height: Int) {
        // Keeps the measured width, and skips the extra pass when the height already matches.
        if (view.measuredHeight != height)
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(view.measuredWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val target = getChildAt(0)
        val additional = getChildAt(1)

        // The target's height stands for both children, which share it after remeasureToHeight.
        val height = target.measuredHeight
        // Centres within the padded area. A 60 px tall view with 4 px padding top and bottom and a
        // 52 px child gives top = 0 / 2 + 4 = 4.
        val top = (b - t - paddingTop - paddingBottom - height) / 2 + paddingTop
        val bottom = top + height

        val targetLeft = paddingLeft
        val targetRight = targetLeft + target.measuredWidth

        // The additional view hugs the right padding and the target hugs the left, so any width
        // beyond the children's sum lands between them.
        val additionalRight = r - l - paddingRight
        val additionalLeft = additionalRight - additional.measuredWidth

        target.layout(targetLeft, top, targetRight, bottom)
        additional.layout(additionalLeft, top, additionalRight, bottom)
    }
}
