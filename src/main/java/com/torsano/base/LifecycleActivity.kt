/*
 * Base activity that turns its lifecycle callbacks into an RxJava stream and supplies view-model
 * state from a retained fragment. Each callback feeds its event through combine with the subject's
 * current value and emits the result. awaitLifecycle filters that stream with intersects and
 * completes after the first match. The subject starts at 0 and replays its latest value, so a late
 * subscriber whose event already matched is answered at once. getState finds, or adds under a
 * fixed tag, a CacheFragment and asks it for the model of the given class.
 */
package com.torsano.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.torsano.ApiManager
import com.torsano.base.fragment.BaseViewModel
import com.torsano.base.fragment.CacheFragment
import io.reactivex.Observable
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject

abstract class LifecycleActivity : AppCompatActivity() {
    // Holder already added to the fragment manager but not yet created
    private var stateHolder: CacheFragment? = null

    private val lifecycleSubject = BehaviorSubject.createDefault(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ApiManager.init(this)
        emitLifecycle(ActivityLifecycle.CREATE)
    }

    /**
     * IllegalStateException from the default back handling is caught, and the activity is finished
     * via ActivityCompat instead.
     */
    override fun onBackPressed() {
        try {
            super.onBackPressed()
        } catch (e: IllegalStateException) {
            android.support.v4.app.ActivityCompat.finishAfterTransition(this)
        }

    }

    override fun onStart() {
        super.onStart()
        emitLifecycle(ActivityLifecycle.START)
    }

    override fun onResume() {
        super.onResume()
        emitLifecycle(ActivityLifecycle.RESUME)
    }

    override fun onPause() {

        super.onPause()
        emitLifecycle(ActivityLifecycle.PAUSE)
    }

    /**
     * Stop and destroy are emitted before super, while the earlier events come after super.
     */
    override fun onStop() {
        emitLifecycle(ActivityLifecycle.STOP)
        super.onStop()
    }

    override fun onDestroy() {
        emitLifecycle(ActivityLifecycle.DESTROY)
        super.onDestroy()
    }

    fun awaitLifecycle(lifecycle: ActivityLifecycle): Observable<*> {
        return lifecycleSubject.filter(LifecyclePredicate(lifecycle)).take(1)
    }

    val currentState:Int get() = lifecycleSubject.value!!

    private fun emitLifecycle(lifecycle: ActivityLifecycle) {
        val id = lifecycle.combine(lifecycleSubject.value!!)
        lifecycleSubject.onNext(id)
    }

    fun <T : BaseViewModel> getState(clazz: Class<T>): T {
        return obtainStateHolder().getOrCreate(clazz)
    }

    /**
     * Lookup order is the tag, then the pending stateHolder, then a new fragment. The pending
     * field matters because commitAllowingStateLoss is asynchronous, so findFragmentByTag can miss
     * a fragment added by an earlier call. Without it, a second add would create a duplicate.
     */
    private fun obtainStateHolder(): CacheFragment {
        val fm = fragmentManager
        var holderFragment: CacheFragment? = fm.findFragmentByTag(STATE_HOLDER_FRAGMENT_TAG) as? CacheFragment
        if (holderFragment == null) {
            holderFragment = stateHolder
            if (holderFragment == null) {
                // With a destroyed manager, a fresh CacheFragment is returned with its caches
                // cleared and is never added, so callers still get a model.
                if (fm.isDestroyed) {
                    //ignore all invokes
                    holderFragment = CacheFragment()
                    holderFragment.clearCaches()
                } else {
                    holderFragment = CacheFragment()
                    // Once the fragment's create action runs, the pending field is cleared and
                    // later lookups rely on the tag.
                    holderFragment.setOnCreateAction { stateHolder = null }
                    stateHolder = holderFragment
                    fm.beginTransaction()
                            .add(holderFragment, STATE_HOLDER_FRAGMENT_TAG)
                            .commitAllowingStateLoss()
                }
            }
        }
        return holderFragment
    }

    private class LifecyclePredicate(private val lifecycle: ActivityLifecycle) : Predicate<Int> {
        override fun test(value: Int) : Boolean{
            return lifecycle.intersects(value)
        }
    }

    companion object {
        private const val STATE_HOLDER_FRAGMENT_TAG = "com.torsano.base.lifecycle.state.StateProviderHolderFragment"
    }
}
