/*
 * Holds a value shared between client and server. Local changes are emitted through a
 * BehaviorSubject and start an upload, and an upload that finally fails rolls the value back. The
 * subject also serves as the lock for all state. currentValue records the last value handed to the
 * uploader or set through value. Because of this, the value setter updates subscribers without
 * uploading, while updateClientValue uploads.
 */
package com.torsano.base.sync

import com.torsano.manager.ErrorClassifier
import com.torsano.util.RetryWithBackoff
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

/**
 * Wrapper / container for a client-server synchronizable value.
 *
 * Provides an RxJava BehaviorSubject for observing value changes.
 *
 * Uploads the value to server on change and restores the previous value if the upload fails.
 *
 * Type should always be overridden with a concrete, non-nullable value type.
 */
internal class SynchronizableValue<T : Any>(initialValue: T, private val uploader: (oldValue: T, newValue: T) -> Completable) {

    /**
     * Runs once the upload has failed for good, after retries end or on an error classified as
     * unrecoverable. It restores oldValue only if no later change has replaced newValue.
     */
    private class RetryErrorConsumer<T : Any>(val oldValue: T, val owner: SynchronizableValue<T>, val newValue: T) :
        Consumer<Throwable> {
        override fun accept(t: Throwable) {
            synchronized(owner.lock) {
                if (owner.currentValue == newValue) {
                    // Going through the value setter restores the old value without starting
                    // another upload.
                    owner.value = oldValue
                }
            }
        }
    }

    private object NoOpConsumer : Consumer<Any> {
        override fun accept(t: Any) {}
    }

    private val clientValueSubject = BehaviorSubject.createDefault(initialValue)
    private var currentValue = initialValue
    private val disposables = CompositeDisposable()

    // The subject itself doubles as the monitor for all state changes.
    private val lock = clientValueSubject

    fun createPropertyDelegate(propertyId: Int): SynchronizedPropertyProvider<T> {
        return SynchronizedPropertyProvider(propertyId, this)
    }

    /**
     * Example: with currentValue A, setting B writes B to currentValue first. updateClientValue
     * then emits B, and uploadIfChanged sees B == B, so nothing is uploaded.
     */
    @Suppress("UNCHECKED_CAST")
    var value: T
        get() = synchronized(lock) { clientValueSubject.value as T }
        set(newValue) = synchronized(lock) {
            currentValue = newValue
            updateClientValue(newValue)
        }

    fun observe(): Observable<T> = clientValueSubject

    /**
     * Returns whether subscribers saw a new value. The upload check compares against currentValue,
     * not the subject, so the two checks can differ.
     */
    fun updateClientValue(newValue: T): Boolean {
        return synchronized(lock) {
            val changed = newValue != clientValueSubject.value
            if (changed) {
                clientValueSubject.onNext(newValue)
            }
            // Example: with currentValue A, updateClientValue(B) emits B and uploads (A, B). If
            // that upload fails, the value reverts to A.
            uploadIfChanged(newValue)
            changed
        }
    }

    private fun uploadIfChanged(newValue: T) {
        return synchronized(lock) {
            val oldValue = currentValue
            if (currentValue != newValue) {
                currentValue = newValue
                disposables.add(
                    uploader(oldValue, newValue)
                        .andThen(Observable.empty<Any>())
                        .retryWhen(
                            RetryWithBackoff(
                                predicate = { !ErrorClassifier.isUnrecoverable(it) }
                            ).observableRetryHandler()
                        )
                        .subscribe(
                            NoOpConsumer, RetryErrorConsumer(
                                oldValue,
                                this,
                                newValue
                            )
                        )
                )
            }
        }
    }
}
