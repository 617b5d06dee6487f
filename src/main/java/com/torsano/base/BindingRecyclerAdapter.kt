/*
 * Adapter base that publishes each view holder on every bind and recycle, and lets a subscriber
 * wait until one particular holder comes back that way or the destroy signal fires. It also holds
 * data-binding property callbacks in a registry. Both the subject and the registry sit behind
 * Lazy; getValue is called only where a subscriber or callback is being added.
 */
package com.torsano.base

import android.databinding.Observable.OnPropertyChangedCallback
import android.databinding.PropertyChangeRegistry
import android.support.v7.widget.RecyclerView
import com.torsano.base.delegates.PropertyOwner
import com.torsano.base.optional.Lazy
import io.reactivex.Observable
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject

abstract class BindingRecyclerAdapter<VH : RecyclerView.ViewHolder>(
        private val destroyViewSignal: Observable<*>?) : RecyclerView.Adapter<VH>(), PropertyOwner {

    private val callbackHolder: Lazy<PropertyChangeRegistry> = Lazy.lazy { PropertyChangeRegistry() }
    private val recycledViewSubject: Lazy<PublishSubject<VH>> = Lazy.lazy { PublishSubject.create<VH>() }

    /**
     * peekValue lets binding skip the emit when it yields null; rebinding a holder also ends that
     * holder's untilViewRecycled stream.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        recycledViewSubject.peekValue()?.onNext(holder)
    }

    override fun onViewRecycled(holder: VH) {
        recycledViewSubject.peekValue()?.onNext(holder)
    }

    /**
     * Requires a non-null destroyViewSignal, else requireNotNull throws IllegalArgumentException.
     * ambArray mirrors whichever source emits first: the first identity match of this holder, or
     * the destroy signal.
     */
    fun untilViewRecycled(holder: VH): Observable<*> {
        requireNotNull(destroyViewSignal, { "destroyViewSignal should not be null" })
        return Observable.ambArray(recycledViewSubject.getValue()
                .filter(ViewHolderPredicate(holder))
                .take(1),
                destroyViewSignal!!
        )
    }

    override fun addOnPropertyChangedCallback(callback: OnPropertyChangedCallback) {
        callbackHolder.getValue().add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: OnPropertyChangedCallback) {
        val holder = callbackHolder.peekValue()
        holder?.remove(callback)
    }

    override fun notifyPropertyChanged(i: Int) {
        val holder: PropertyChangeRegistry? = callbackHolder.peekValue()
        holder?.notifyCallbacks(this, i, null)
    }

    /**
     * Compares by reference (===), so only the exact holder instance passes.
     */
    private class ViewHolderPredicate(private val holder: RecyclerView.ViewHolder) : Predicate<RecyclerView.ViewHolder> {
        override fun test(viewHolder: RecyclerView.ViewHolder): Boolean {
            return viewHolder === holder
        }
    }
}
