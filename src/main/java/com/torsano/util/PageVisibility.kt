/*
 * Tells each holder in a ViewPager whether its page is fully shown, partly shown or hidden.
 * attachVisibility sets these states once when called. A page change listener then keeps them
 * current: it marks pages as partly shown while a scroll is under way and settles them again when
 * the pager goes idle.
 */
package com.torsano.util

import android.support.v4.view.ViewPager

enum class PageVisibility {
    VISIBLE_COMPLETELY, VISIBLE_PARTIALLY, INVISIBLE;

    companion object {
        @JvmStatic
        fun attachVisibility(viewPager: ViewPager, items: List<PageVisibilityHolder>) {
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                private var lastScrollState = 0

                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        refreshVisibility(viewPager, items)
                    }
                    lastScrollState = state
                }

                override fun onPageScrolled(
                    position: Int, positionOffset: Float, positionOffsetPixels: Int
                ) {
                    // During a scroll, position is the left page, and the page after it counts as
                    // partly shown when the offset is nonzero. For example, moving from page 2 to
                    // page 3 marks pages 2 and 3 partial and every other page invisible.
                    if (lastScrollState != ViewPager.SCROLL_STATE_IDLE) {
                        items.forEachIndexed { index, item ->
                            item.setPageVisibility(if (index == position ||
                                    positionOffset != 0f && index == position + 1) {
                                PageVisibility.VISIBLE_PARTIALLY
                            } else {
                                PageVisibility.INVISIBLE
                            })
                        }
                    }
                }

                override fun onPageSelected(position: Int) {
                    // Selections made during a scroll are settled by the idle callback instead;
                    // refreshing here handles selections that arrive while the pager is already
                    // idle.
                    if (lastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                        refreshVisibility(viewPager, items)
                    }
                }
            })

            refreshVisibility(viewPager, items)
        }

        private fun refreshVisibility(viewPager: ViewPager, items: List<PageVisibilityHolder>) {
            val currentPage = viewPager.currentItem

            items.forEachIndexed { index, item ->
                item.setPageVisibility(if (index == currentPage) {
                    PageVisibility.VISIBLE_COMPLETELY
                } else {
                    INVISIBLE
                })
            }
        }
    }
}
