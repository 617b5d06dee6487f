/*
 * Base fragment that reports each lifecycle callback as an RxJava stream and gives child fragments
 * access to host interfaces and to cached view-model state. Every callback runs its event through
 * combine with the subject's latest value, starting from 0. observeLifecycle exposes the raw
 * stream, and awaitLifecycle completes after the first value that intersects the requested event.
 * getState finds or adds a CacheFragment in the child fragment manager and asks it for the model
 * of the given class. findHost and requireHost search the parent-fragment chain, then the
 * activity.
 */
package com.torsano.base

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import com.torsano.base.fragment.BaseViewModel
import com.torsano.base.fragment.CacheFragment
import io.reactivex.Observable
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject

open class LifecycleFragment : Fragment() {

    private val lifecycleSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

    val currentState: Int
        get() = lifecycleSubject.value!!

    /**
     * Reads the current value before combining, so each emission builds on everything already
     * emitted.
     */
    private fun emitLifecycle(lifecycle: FragmentLifecycle) {
        val state = lifecycleSubject.value!!
        val id = lifecycle.combine(state)
        lifecycleSubject.onNext(id)
    }

    fun observeLifecycle(): Observable<Int> = lifecycleSubject

    /**
     * The subject replays its latest value, so a subscriber waiting for an event that already
     * matched gets it immediately.
     */
    fun awaitLifecycle(lifecycle: FragmentLifecycle): Observable<*> {
        return observeLifecycle()
                .filter(FragmentLifecyclePredicate(lifecycle))
                .take(1)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The SDK checks let only one of the two onAttach overloads emit ATTACH on any API level,
        // so the event is not emitted twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) emitLifecycle(FragmentLifecycle.ATTACH)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) emitLifecycle(FragmentLifecycle.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        emitLifecycle(FragmentLifecycle.CREATE)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emitLifecycle(FragmentLifecycle.CREATE_VIEW)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        emitLifecycle(FragmentLifecycle.ACTIVITY_CREATE)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        emitLifecycle(FragmentLifecycle.VIEW_STATE_RESTORED)
    }

    override fun onStart() {
        super.onStart()
        emitLifecycle(FragmentLifecycle.START)
    }

    override fun onResume() {
        super.onResume()
        emitLifecycle(FragmentLifecycle.RESUME)
    }

    override fun onPause() {
        super.onPause()
        emitLifecycle(FragmentLifecycle.PAUSE)
    }

    override fun onStop() {
        super.onStop()
        emitLifecycle(FragmentLifecycle.STOP)
    }

    /**
     * The tear-down events are emitted before super, while the set-up events come after super.
     */
    override fun onDestroyView() {
        emitLifecycle(FragmentLifecycle.DESTROY_VIEW)
        super.onDestroyView()
    }

    override fun onDestroy() {
        emitLifecycle(FragmentLifecycle.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        emitLifecycle(FragmentLifecycle.DETACH)
        super.onDetach()
    }

    open val isLifecycleEnabled: Boolean
        get() = false

    /**
     * Throws IllegalArgumentException naming the required type when neither any ancestor fragment
     * nor the activity implements it.
     */
    protected fun <T> requireHost(clazz: Class<T>): T =
            findHost(clazz) ?: throw IllegalArgumentException("Parent should implement "
                    + clazz.canonicalName)

    /**
     * Nearest ancestors are checked first, so a matching parent fragment wins over a matching
     * activity. The result is null when the fragment is detached and no parent matches.
     */
    protected fun <T> findHost(clazz: Class<T>): T? {
        var parent: Fragment? = parentFragment
        while (parent != null) {
            if (clazz.isAssignableFrom(parent.javaClass)) {
                return clazz.cast(parent)
            }
            parent = parent.parentFragment
        }
        val activity: Activity? = activity
        return if (activity != null && clazz.isAssignableFrom(activity.javaClass)) {
            clazz.cast(activity)
        } else null
    }

    fun <T : BaseViewModel> getState(clazz: Class<T>): T {
        return obtainStateHolder().getOrCreate(clazz)
    }

    // Holder already added to the fragment manager but not yet created
    private var stateHolder: CacheFragment? = null

    /**
     * Lookup order is the tag, then the pending stateHolder, then a new fragment. The pending
     * field covers a fragment added by commitAllowingStateLoss that findFragmentByTag cannot see
     * yet.
     */
    private fun obtainStateHolder(): CacheFragment {
        val fm = childFragmentManager
        var holderFragment: CacheFragment? = fm.findFragmentByTag(STATE_HOLDER_FRAGMENT_TAG) as? CacheFragment
        if (holderFragment == null) {
            holderFragment = stateHolder
            if (holderFragment == null) {
                // Besides a destroyed manager, a DESTROY already combined into currentState also
                // yields an unattached fragment with cleared caches, so no transaction runs after
                // destruction.
                if (fm.isDestroyed || FragmentLifecycle.DESTROY.intersects(currentState)) {
                    //ignore all invokes
                    holderFragment = CacheFragment()
                    holderFragment.clearCaches()
                } else {
                    holderFragment = CacheFragment().apply {
                        // The qualified this sets this fragment's field rather than anything on
                        // the CacheFragment receiver inside apply.
                        setOnCreateAction { this@LifecycleFragment.stateHolder = null }
                    }
                    stateHolder = holderFragment
                    fm.beginTransaction()
                            .add(holderFragment, STATE_HOLDER_FRAGMENT_TAG)
                            .commitAllowingStateLoss()
                }
            }
        }
        return holderFragment
    }

    companion object {

        const val STATE_HOLDER_FRAGMENT_TAG = "com.torsano.base.lifecycle.state.StateProviderHolderFragment"
    }

    private class FragmentLifecyclePredicate(private val lifecycle: FragmentLifecycle) : Predicate<Int> {

        override fun test(value: Int): Boolean {
            return lifecycle.intersects(value)
        }
    }
}
