/*
 * Turns SharedPreferences changes into RxJava streams. changedKeys emits each changed key, and
 * observeInt builds on it to emit an int's current value followed by its updates.
 */
package com.torsano.base.prefs

import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Function
import java.util.concurrent.Callable

/**
 * Each subscriber gets its own listener. The disposable is set before the listener is registered,
 * so disposing always unregisters it.
 */
fun SharedPreferences.changedKeys(): Observable<String> = Observable.create(ObservableOnSubscribe<String>{ emitter ->
    val listener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(p: SharedPreferences, key: String?) {
            // A null key is skipped instead of being emitted, because RxJava forbids null items.
            emitter.onNext(key ?: return)
        }
    }
    emitter.setDisposable(Disposables.fromAction {
        unregisterOnSharedPreferenceChangeListener(listener)
    })
    registerOnSharedPreferenceChangeListener(listener)
})

/**
 * Defer reads the value at subscription time, not at call time. concatWith subscribes to key
 * changes only after that first item completes, so a change made between the read and that
 * subscription is not emitted. For example, with the key unset and default 0, the stream emits 0,
 * and a later write of 7 emits 7.
 */
fun SharedPreferences.observeInt(key: String, defaultValue:Int):Observable<Int> = Observable.defer(Callable { Observable.just(getInt(key, defaultValue)) }).concatWith(changedKeys().filter{it == key}.map(Function { getInt(it, defaultValue)}))
