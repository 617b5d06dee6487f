/*
 * Shows a list of attracted users that mirrors an Rx stream of lists, and applies each new list on
 * the main thread. When both the current and the new list have entries, a DiffUtil diff is
 * computed on the io scheduler from a snapshot, then dispatched so rows animate. Otherwise the
 * adapter falls back to a full refresh. After each list, isEmpty is updated, and the listener is
 * told about diff-based updates and about row clicks.
 */
package com.torsano.ui.friend

import android.databinding.DataBindingUtil
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dramezo.api.dto.AttractedUserInfo
import com.torsano.android.R
import com.torsano.databinding.NotificationListItemBinding
import com.torsano.base.BindingRecyclerAdapter
import com.torsano.base.delegates.ObservableDelegates
import com.torsano.base.thread.AppSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class AttractedUserAdapter(
        itemProvider: Observable<List<AttractedUserInfo>>,
        destroyViewSignal: Observable<*>,
        private val listener: AttractedUserActionListener
) : BindingRecyclerAdapter<RecyclerView.ViewHolder>(destroyViewSignal) {

    /**
     * Only the subscriber on the main thread changes this list, and getItemCount and
     * onBindViewHolder read it, so it always matches what RecyclerView was last notified about.
     */
    private val items = ArrayList<AttractedUserInfo>()

    /**
     * Starts as true, so the adapter reports empty before the first list arrives; the private
     * setter leaves the subscriber as the only writer.
     */
    var isEmpty by ObservableDelegates.observableValues(12, true)
        private set

    init {
        itemProvider
                .observeOn(AppSchedulers.mainThreadScheduler)
                .concatMap { newItems ->
                    // Diff only when both the old and the new list have items
                    if (items.isNotEmpty() && newItems.isNotEmpty()) {
                        // Snapshot copy, because items is cleared and refilled on the main thread
                        // while the diff runs on io. concatMap takes the next list only after this
                        // result reached the main thread, so items is what the adapter shows.
                        val oldItems = ArrayList(items)
                        Observable.fromCallable { DiffUtil.calculateDiff(AttractedUserDiffCallback(oldItems, newItems)) }
                                .subscribeOn(Schedulers.io())
                                .map<Pair<List<AttractedUserInfo>, DiffUtil.DiffResult?>> { newItems to it }
                                .observeOn(AppSchedulers.mainThreadScheduler)
                    } else {
                        // A null diff tells the subscriber to call notifyDataSetChanged; for
                        // example, the first emission meets an empty items list and takes this
                        // branch.
                        Observable.just<Pair<List<AttractedUserInfo>, DiffUtil.DiffResult?>>(newItems to null)
                    }
                }
                .takeUntil(destroyViewSignal)
                .subscribe {
                    // Items are replaced before the diff is dispatched, so the item count already
                    // equals the new list when RecyclerView applies the inserts and removals.
                    items.clear()
                    items.addAll(it.first)
                    isEmpty = items.isEmpty()

                    val diffResult = it.second
                    if (diffResult != null) {
                        diffResult.dispatchUpdatesTo(this)
                        // Only diff updates notify the listener; a full refresh does not.
                        listener.onListUpdated()
                    } else {
                        notifyDataSetChanged()
                    }
                }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_notification_list, parent, false) as NotificationListItemBinding
        return AttractedUserViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        (holder as AttractedUserViewHolder).binding.apply {
            // executePendingBindings below applies this user at once, so a recycled row does not
            // show the previous user until the next frame.
            user = items[position]
            rootLayout.setOnClickListener {
                // adapterPosition, not the bound position, which moves when rows above change.
                val clicked = holder.adapterPosition
                if (clicked != RecyclerView.NO_POSITION) listener.onAttractionClicked(items[clicked])
            }
            executePendingBindings()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Exposes the binding so onBindViewHolder can set layout variables on it.
     */
    class AttractedUserViewHolder(val binding: NotificationListItemBinding) : RecyclerView.ViewHolder(binding.root)

    private class AttractedUserDiffCallback(
            private val oldItems: List<AttractedUserInfo>,
            private val newItems: List<AttractedUserInfo>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldItems.size
        override fun getNewListSize(): Int = newItems.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            // The same object or the same attractionId counts as one row, so a rebuilt object for
            // an existing attraction is updated in place rather than removed and reinserted.
            return (oldItem === newItem) || (oldItem.attractionId == newItem.attractionId)
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            // Only simpleName and attractionType are compared, so changes to any other field do
            // not rebind the row.
            return (oldItem.simpleName == newItem.simpleName) && (oldItem.attractionType == newItem.attractionType)
        }

    }

    interface AttractedUserActionListener {
        fun onAttractionClicked(userInfo: AttractedUserInfo)
        fun onListUpdated()
    }

}
