/*
 * Wraps Android dialogs in RxJava types, so that subscribing shows a dialog and disposing closes
 * it. Each factory builds its dialog inside a create block on AppSchedulers.mainThreadScheduler,
 * registers a disposable that dismisses it, then shows it; user actions become terminal events.
 * The progress and loading variants emit no items and are shared through publish().refCount(), so
 * several subscribers see one dialog, dismissed when the last of them disposes. Alerts and
 * selections report backing out as a CancellationException error.
 */
package com.torsano.base.dialog

import android.app.ProgressDialog
import android.content.Context
import com.torsano.base.thread.AppSchedulers
import com.torsano.widget.AppDialog
import com.torsano.widget.LoadingDialog
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposables
import java.util.concurrent.CancellationException

object Dialogs {

    /**
     * Resolves the string resource and delegates, so both overloads share one dialog setup.
     */
    @JvmStatic
    fun showProgress(context: Context, messageId: Int, cancelable: Boolean = true): Observable<*> {
        return showProgress(context, context.getString(messageId), cancelable)
    }

    @JvmStatic
    fun showProgress(context: Context, message: CharSequence, cancelable: Boolean): Observable<*> {
        // Never emits items: it stays open while the dialog is up and completes only when a
        // cancelable dialog is cancelled.
        return Observable.create<Any> { emitter ->
            val progress = ProgressDialog(context)
            progress.setMessage(message)
            progress.isIndeterminate = true
            progress.setCancelable(cancelable)
            if (cancelable)
                // Completing ends the emitter, which then runs the disposable set below and
                // dismisses the dialog.
                progress.setOnCancelListener { emitter.onComplete() }
            emitter.setDisposable(Disposables.fromAction {
                try {
                    progress.dismiss()
                } catch (ex: IllegalArgumentException) {
                    // dismiss() fails once the dialog's window is gone; nothing left to close
                }
            })
            progress.show()
        }.subscribeOn(AppSchedulers.mainThreadScheduler)
                .observeOn(AppSchedulers.mainThreadScheduler)
                .publish()
                .refCount()
    }

    @JvmStatic
    fun showLoading(context: Context, message: CharSequence?, cancelable: Boolean): Observable<*> {
        // Same lifecycle as showProgress; a null message just skips setMessage.
        return Observable.create<Any> { emitter ->
            val progress = LoadingDialog(context)
            if (message != null)
                progress.setMessage(message)
            progress.setCancelable(cancelable)
            if (cancelable)
                progress.setOnCancelListener { emitter.onComplete() }
            emitter.setDisposable(Disposables.fromAction {
                try {
                    progress.dismiss()
                } catch (ex: IllegalArgumentException) {
                    // dismiss() fails once the dialog's window is gone; nothing left to close
                }
            })
            progress.show()
        }.subscribeOn(AppSchedulers.mainThreadScheduler)
                .observeOn(AppSchedulers.mainThreadScheduler)
                .publish()
                .refCount()
    }

    /**
     * Shows a dialog with a single OK button.
     *
     * @return a `Completable` that completes when the OK button is pressed
     */
    @JvmStatic
    fun showConfirm(
            context: Context,
            title: CharSequence,
            message: CharSequence,
            okText: CharSequence,
            cancelable: Boolean
    ): Completable {
        // Completes on the OK button; disposing the subscription dismisses the dialog instead.
        return Completable.create { emitter ->
            val dialog = AppDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(okText) { _, _ ->
                        emitter.onComplete()
                    }
                    .create()
            emitter.setDisposable(Disposables.fromAction { dialog.dismiss() })
            dialog.show()
        }.subscribeOn(AppSchedulers.mainThreadScheduler)
                .observeOn(AppSchedulers.mainThreadScheduler)
    }

    @JvmStatic
    @JvmOverloads
    fun showAlert(
            context: Context,
            title: CharSequence?,
            message: CharSequence,
            okText: CharSequence = context.getString(android.R.string.ok),
            cancelText: CharSequence = context.getString(android.R.string.cancel)
    ): Completable {
        // OK completes; the Cancel button errors with CancellationException.
        return Completable.create { emitter ->
            val dialog = AppDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okText) { _, _ -> emitter.onComplete() }
                    .setNegativeButton(cancelText) { _, _ -> emitter.onError(CancellationException()) }
                    .build()
            // Cancelling the dialog without pressing a button errors the same way as the Cancel
            // button.
            dialog.setOnCancelListener { emitter.onError(CancellationException()) }
            emitter.setDisposable(Disposables.fromAction { dialog.dismiss() })
            dialog.show()
        }.subscribeOn(AppSchedulers.mainThreadScheduler)
                .observeOn(AppSchedulers.mainThreadScheduler)
    }

    /**
     * Shows the [items] as a list to choose from.
     *
     * @return a `Single` with the chosen index and item, failing with [CancellationException]
     * when the dialog is dismissed without a choice
     */
    @JvmStatic
    fun <T> showSelection(
            context: Context,
            title: CharSequence,
            items: List<T>
    ): Single<SelectedItem<T>> {
        // Items that are already CharSequence are shown as they are and others through toString().
        // The tapped position maps back into items, so tapping the second row yields
        // SelectedItem(1, items[1]).
        return Single.create<SelectedItem<T>> { emitter ->
            val sequences: Array<CharSequence> = items.map { it as? CharSequence ?: it.toString() }.toTypedArray()

            val dialog = AppDialog.Builder(context)
                    .setTitle(title)
                    .setItems(sequences) { _, which ->
                        emitter.onSuccess(SelectedItem(which, items[which]))
                    }
                    .create()
            // After onSuccess the emitter is disposed, so a dismissal that follows a choice is
            // ignored; only dismissing without a choice raises CancellationException.
            dialog.setOnDismissListener {
                if (!emitter.isDisposed) {
                    emitter.onError(CancellationException())
                }
            }
            dialog.show()
            emitter.setDisposable(Disposables.fromAction { dialog.dismiss() })
        }.subscribeOn(AppSchedulers.mainThreadScheduler)
                .observeOn(AppSchedulers.mainThreadScheduler)
    }

    /**
     * Pairs the chosen position with the original element, not its displayed text.
     */
    class SelectedItem<out T>(val index: Int, val item: T)
}
