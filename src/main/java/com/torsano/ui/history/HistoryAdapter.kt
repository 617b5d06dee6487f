/*
 * Shows a history list in a RecyclerView as one count subheader row followed by one row per
 * HistoryInfo, and reports row clicks and list refreshes to a Listener. Each new list from
 * itemProvider is diffed off the main thread against a copy of the current items, then copied into
 * items and applied to the adapter on the main thread. The same row layout (view type 0 for the
 * subheader, 1 for items) is built by createRows for the adapter and for each diff. Row positions
 * therefore map to items with an offset of one, and updates stop once destroyViewSignal emits.
 */
package com.torsano.ui.history

import android.databinding.DataBindingUtil
import android.support.v7.util.DiffUtil
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torsano.android.R
import com.torsano.databinding.ItemHistoryBinding
import com.torsano.base.BindingRecyclerAdapter
import com.torsano.base.delegates.ObservableDelegates
import com.torsano.base.optional.Optional
import com.torsano.base.thread.AppSchedulers.mainScheduler
import com.torsano.login.LoginManager2
import com.torsano.model.HistoryInfo
import com.torsano.util.MemoizedValues
import com.torsano.util.SectionedItemList
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * Takes its lists from itemProvider and stops taking them when destroyViewSignal emits; callback
 * receives clicks and update notices.
 */
class HistoryAdapter(
        itemProvider: Observable<List<HistoryInfo>>,
        destroyViewSignal: Observable<*>,
        private val callback: Listener
) : BindingRecyclerAdapter<RecyclerView.ViewHolder>(destroyViewSignal) {

    /**
     * Refilled in place on each update rather than replaced, so it stays the same list instance
     * that rows was built from.
     */
    private val items = arrayListOf<HistoryInfo>()

    /**
     * Row layout for the adapter: position 0 is the subheader and item i sits at position i + 1.
     */
    private val rows = createRows(false, items)

    /**
     * Starts true and is set after every update, before the adapter is notified.
     */
    var isEmpty: Boolean by ObservableDelegates.booleanValue(12, true)
        private set

    init {
        itemProvider
                .observeOn(mainScheduler()) //
                .switchMap {
                    // With nothing shown yet or nothing to show, a diff adds nothing, so the pair
                    // carries a null result and the subscriber does a full reload.
                    if (items.isEmpty() || it.isEmpty()) {
                        Observable.just(it to null)
                    } else {
                        // The diff works on a copy, so it compares against a fixed old list even
                        // if items is cleared and refilled while it runs. Its result comes to the
                        // main thread inside switchMap, so a newer list drops a result not yet shown.
                        val oldItems = ArrayList(items)
                        // Computed on the io scheduler; the new list travels with its result so
                        // both are applied together.
                        Observable.fromCallable(Callable { DiffUtil.calculateDiff(DiffCallback(oldItems, it)) })
                                .subscribeOn(Schedulers.io()) //
                                .map { diffResult ->
                                    it to diffResult
                                }
                                .observeOn(mainScheduler()) //
                    }
                }
                .takeUntil(destroyViewSignal) //
                .subscribe {
                    // Runs on the main thread, so items and the adapter notification change in the
                    // same step.
                    items.clear()
                    items += it.first

                    isEmpty = items.isEmpty()

                    val diffResult = it.second
                    @Suppress("IfThenToElvis")
                    if (diffResult != null) {
                        // Applies the diff's inserts, removals, moves and changes, keeping row
                        // animations.
                        diffResult.dispatchUpdatesTo(this)
                    } else {
                        notifyDataSetChanged()
                    }

                    // Called only after the adapter has been told about the change.
                    callback.onItemsUpdated()
                }
    }

    override fun getItemCount(): Int = rows.count()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        when (viewType) {
            // subheader row
            0 -> {
                val view = layoutInflater.inflate(R.layout.item_history_count_subheader, parent, false)
                return SubheaderViewHolder(view)
            }

            else -> {
                val binding = DataBindingUtil.inflate<ItemHistoryBinding>(layoutInflater, R.layout.item_history, parent, false)
                val viewHolder = ItemViewHolder(binding)

                binding.messageButton.setOnClickListener {
                    // The position is read at click time because the holder may have been rebound
                    // or moved since it was created; NO_POSITION means it has no current row, and
                    // the click is ignored.
                    val position = viewHolder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        // Only holders of the item view type get these listeners, so the row at
                        // this position holds a HistoryInfo.
                        callback.onItemOpened(rows.getItem<Any>(position) as HistoryInfo)
                    }
                }

                binding.moreButton.setOnClickListener {
                    val position = viewHolder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        callback.onItemRemoved(rows.getItem<Any>(position) as HistoryInfo)
                    }
                }

                binding.profileImage.setOnClickListener {
                    val position = viewHolder.adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        callback.onItemShared(rows.getItem<Any>(position) as HistoryInfo)
                    }
                }

                return viewHolder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        when (holder) {
            is SubheaderViewHolder -> {
                // The count is items.size, not the row count, so for 3 items the plural is chosen
                // for 3 even though there are 4 rows.
                val text = holder.itemView.resources.getQuantityString(R.plurals.history_count_subheader, items.size, items.size)
                (holder.itemView as TextView).text = text
            }

            is ItemViewHolder -> {
                val item = rows.getItem<Any>(position) as HistoryInfo
                holder.binding.history = item
                // isMine is set from the profile only for items sent by me whose messageThreadId
                // is not "ACCEPTED" and that have a peer nickname; every other case sets it to
                // false.
                if (item.isSentByMe && item.messageThreadId != "ACCEPTED") {
                    val peerNickname = item.peerNickname
                    if (peerNickname.isNullOrEmpty()) {
                        holder.binding.isMine = false
                    } else {
                        // Follows profile changes until this holder is recycled. With no user the
                        // value falls back to false, so isMine becomes true; with a subscribed
                        // user it becomes false.
                        LoginManager2.observeUserProfileInfo() //
                                .map { user ->
                                    (user.orElseNull()?.let { Optional.of(it.isSubscribed) } ?: Optional.empty())
                                            .orElse(false)
                                } //
                                .observeOn(mainScheduler()) //
                                .takeUntil(untilViewRecycled(holder)) //
                                .subscribe { holder.binding.isMine = !it }
                    }
                } else {
                    holder.binding.isMine = false
                }
                // Applies the bindings at once so the row is drawn with this item; an isMine value
                // from the profile may arrive later and update the binding again.
                holder.binding.executePendingBindings()
            }
        }
    }

    /**
     * Item rows take span 1 and every other row span 2, so the subheader spans the width while
     * items share it.
     */
    fun getSpanSizeLookup(): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    // history item rows take a single span, everything else the full width
                    1 -> 1
                    else -> 2
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int = rows.getViewType(position)

    class SubheaderViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ItemViewHolder internal constructor(val binding: ItemHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    interface Listener {
        fun onItemOpened(item: HistoryInfo)
        fun onItemRemoved(item: HistoryInfo)
        fun onItemShared(item: HistoryInfo)

        fun onItemsUpdated()
    }

    /**
     * Builds its own rows from both lists with the same layout as the adapter, so diff positions
     * match adapter positions.
     */
    private class DiffCallback(
            private val oldItems: List<HistoryInfo>,
            private val newItems: List<HistoryInfo>
    ) : DiffUtil.Callback() {
        private val oldRows = createRows(true, oldItems)
        private val newRows = createRows(true, newItems)

        /**
         * Rows of different view types never match. Two item rows match when userNo is equal, and
         * the single subheader always matches itself.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val viewType = oldRows.getViewType(oldItemPosition)
            if (viewType != newRows.getViewType(newItemPosition)) {
                return false
            }

            return when (viewType) {
                1 -> {
                    val oldItem = oldRows.getItem<Any>(oldItemPosition) as HistoryInfo
                    val newItem = newRows.getItem<Any>(newItemPosition) as HistoryInfo
                    oldItem.userNo == newItem.userNo
                }

                else -> true
            }
        }

        override fun getOldListSize(): Int = oldRows.count()

        override fun getNewListSize(): Int = newRows.count()

        /**
         * Reached only for rows that areItemsTheSame accepted, so both rows share a view type.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return when (oldRows.getViewType(oldItemPosition)) {
                // the subheader shows the item count
                0 -> {
                    // Going from 5 to 6 items reports the subheader as changed, so it is rebound
                    // with the new count.
                    oldItems.size == newItems.size
                }

                else -> {
                    // The same instance counts as unchanged; otherwise every listed field must be
                    // equal, and a difference in any one of them rebinds the row.
                    val oldItem = oldRows.getItem<Any>(oldItemPosition) as HistoryInfo
                    val newItem = newRows.getItem<Any>(newItemPosition) as HistoryInfo
                    (oldItem === newItem) || (oldItem.username == newItem.username
                            && oldItem.lastMessage == newItem.lastMessage
                            && oldItem.peerNickname == newItem.peerNickname
                            && oldItem.simpleName == newItem.simpleName
                            && oldItem.location == newItem.location
                            && oldItem.isSentByMe == newItem.isSentByMe
                            && oldItem.messageThreadId == newItem.messageThreadId)
                }
            }
        }
    }

    companion object {

        /**
         * For 3 items this yields 4 rows: the subheader at 0 and items at 1 to 3. The diff passes
         * true to get MemoizedValues, and the adapter passes false to get a plain
         * SectionedItemList.
         */
        private fun createRows(useMemoizedValues: Boolean, items: List<HistoryInfo>): SectionedItemList {
            val rows: SectionedItemList = when {
                useMemoizedValues -> MemoizedValues()
                else -> SectionedItemList()
            }

            // one subheader row followed by the history items
            rows.addSingle(0)
            rows.addItems(1, items)
            return rows
        }
    }
}
