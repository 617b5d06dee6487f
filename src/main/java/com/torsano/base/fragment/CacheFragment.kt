/*
 * Retained fragment keeping one instance per BaseViewModel subclass across activity recreation.
 * getOrCreate returns the stored instance or builds one, passing clearSignal to constructors that
 * take an Observable. Once clearCaches has run, every later request gets a fresh, already-cleared
 * instance that is not stored.
 */
package com.torsano.base.fragment

import android.app.Fragment
import android.os.Bundle
import android.util.ArrayMap
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class CacheFragment : Fragment() {

    private var onCreateAction: (() -> Unit)? = null
    private val clearSignal = BehaviorSubject.create<Any>()
    private val caches = ArrayMap<Class<out BaseViewModel>, BaseViewModel>()

    init {
        // Keeps this fragment and its map across configuration changes; onDestroy then runs only
        // on final destruction.
        retainInstance = true
    }

    @Suppress("unused")
    fun setOnCreateAction(action: () -> Unit) {
        onCreateAction = action
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : BaseViewModel> getOrCreate(clazz: Class<T>): T {
        // hasValue stays true from the first clearCaches onward.
        if (clearSignal.hasValue()) {
            val instance = createInstance(clazz)
            instance.clear()
            return instance
        }
        val existingCacheInstance = caches[clazz] as? T
        if (existingCacheInstance != null) {
            return existingCacheInstance
        }
        val cacheInstance = createInstance(clazz)
        caches[clazz] = cacheInstance
        return cacheInstance
    }

    private fun <T : BaseViewModel> createInstance(clazz: Class<T>): T {
        try {
            // Any failure here, including a missing constructor, falls back to the no-argument
            // constructor.
            val constructor = clazz.getConstructor(Observable::class.java)
            return constructor.newInstance(clearSignal)
        } catch (e: Exception) {
            return clazz.newInstance()
        }

    }

    @Suppress("MemberVisibilityCanPrivate")
    fun clearCaches() {
        // Signals before clearing instances, so later getOrCreate calls see hasValue as true.
        clearSignal.onNext(0)
        caches.values.forEach { it.clear() }
        caches.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs the action at most once, then drops it.
        onCreateAction?.let {
            it()
            onCreateAction = null
        }
    }

    override fun onDestroy() {
        clearCaches()
        super.onDestroy()
    }

    companion object
}
