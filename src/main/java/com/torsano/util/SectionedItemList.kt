/*
 * Presents an ordered series of sections as one flat list of positions, such as for an adapter.
 * Each section is either a single row or a list of items, and it reports one fixed view type for
 * all its rows. A position is resolved by walking the sections in insertion order and subtracting
 * each section's count until one contains it. Counts are recomputed on every call. Positions past
 * the end throw IndexOutOfBoundsException.
 */
package com.torsano.util

open class SectionedItemList {
    private val sections = mutableListOf<Section>()

    fun addSingle(viewType: Int) {
        addSection(SingleSection(viewType))
    }

    /**
     * The list is kept as given, so its size is read again on every count.
     */
    fun <T> addItems(viewType: Int, data: List<T>) {
        addSection(ListSection(viewType, data))
    }

    private fun addSection(section: Section) {
        @Suppress("LeakingThis")
        sections += section
    }

    fun count(): Int {
        return sections.sumOf { it.count() }
    }

    open fun getViewType(position: Int): Int {
        var remaining = position
        for (section in sections) {
            // The range test matches when cnt > remaining. With a single section then a three-item
            // list, position 2 skips the single section (remaining becomes 1) and lands on the
            // list.
            when (val cnt = section.count()) {
                in (remaining + 1)..Int.MAX_VALUE -> return section.viewType(remaining)
                else -> remaining -= cnt
            }
        }
        throw IndexOutOfBoundsException()
    }

    open fun <T> getItem(position: Int): T? {
        var remaining = position
        for (section in sections) {
            if (remaining < section.count()) {
                return section.getItem(remaining)
            }
            remaining -= section.count()
        }
        throw IndexOutOfBoundsException()
    }

    private abstract class Section() {
        abstract fun count(): Int

        abstract fun viewType(position: Int): Int

        /**
         * Sections without items, such as a single section, throw IllegalArgumentException when
         * asked for an item.
         */
        open fun <T> getItem(position: Int): T? = throw IllegalArgumentException()
    }

    private abstract class FixedValueSection(private val value: Int) : Section() {
        override fun viewType(position: Int): Int {
            return value
        }
    }

    private class SingleSection(value: Int) : FixedValueSection(value) {
        override fun count(): Int {
            return 1
        }
    }

    private class ListSection<T>(value: Int, private val items: List<T>) : FixedValueSection(value) {
        override fun count(): Int {
            return items.size
        }

        override fun <T> getItem(position: Int): T {
            // The cast to T is unchecked, so a wrong T only fails where the caller uses the
            // result.
            @Suppress("UNCHECKED_CAST")
            return items[position] as T
        }
    }
}
