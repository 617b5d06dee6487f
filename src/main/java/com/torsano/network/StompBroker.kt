/*
 * The connector lazily builds one StompClient, and every operation waits for it through
 * awaitConnection. Inbound MESSAGE frames go into messageProcessor, and each destination's shared
 * stream from subscribe filters them. When receiving fails, the connector and every subscription's
 * SUBSCRIBE cache are reset before errorProcessor fires, so the retrying streams reconnect and
 * subscribe again. Send completion and unsubscribe start the disconnect timer, while a new
 * connection, a send or a new subscriber cancels it. disposedSubject ends pending sends, the
 * subscription streams and observeFailures.
 */
package com.torsano.network

import android.util.ArrayMap
import android.util.Log
import com.dramezo.api.dto.StompBrokerInfo
import com.torsano.base.cache.CompletableCache
import com.torsano.base.cache.SingleCache
import com.torsano.base.rx.takeUntil
import com.torsano.base.thread.AppSchedulers
import com.torsano.base.thread.MainThreadHandler
import com.torsano.stomp.StompClient
import com.torsano.util.RetryWithBackoff
import io.netty.handler.codec.stomp.DefaultStompFrame
import io.netty.handler.codec.stomp.StompCommand
import io.netty.handler.codec.stomp.StompFrame
import io.netty.handler.codec.stomp.StompHeaders
import io.netty.util.concurrent.FutureListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

// Keeps one shared STOMP connection for sending messages and for destination subscriptions.
// The connection is closed after a minute without active subscriptions.
class StompBroker(
        val serverInfo: StompBrokerInfo
) {

    /**
     * Destination header and UTF-8 body of one inbound frame, pushed by the connector's listener.
     */
    internal class Message(val destination: String, val message: String)

    /**
     * Per-destination state guarded by its own monitor: the cached SUBSCRIBE exchange, the shared
     * stream, the STOMP id used for UNSUBSCRIBE, and whether a subscriber has arrived, which keeps
     * startDisconnectTimer from posting.
     */
    class Subscription(val subscriptionSender: CompletableCache) {
        var flowable: Flowable<String>? = null
        var subscriptionId: String? = null
        var active: Boolean = false
    }

    /**
     * Posted on the main-thread handler by startDisconnectTimer; its monitor also guards
     * disconnectScheduled.
     */
    private val disconnectTask = Runnable {
        Log.d("Broker", "Disconnecting due to timeout")
        disconnect()
    }

    // This subject represents disposed state of the broker itself.
    private val disposedSubject = BehaviorSubject.createDefault(false)

    /**
     * A PublishProcessor, so frames that arrive while no stream is subscribed are dropped.
     */
    private val messageProcessor = PublishProcessor.create<Message>()

    /**
     * Receive failures; each subscription stream takes the first one as an error, which makes its
     * retryWhen resubscribe.
     */
    private val errorProcessor = PublishProcessor.create<Throwable>()

    /**
     * Keyed by destination and guarded by its own monitor; where both are held, this lock is taken
     * before a Subscription's.
     */
    private val subscriptions = ArrayMap<String, Subscription>()

    /**
     * Carries send errors left after retries and subscription stream errors; dispose completes it.
     */
    private val failureSubject = PublishSubject.create<Throwable>()

    // `true` while a disconnect is in progress, `false` once it has finished.
    private val disconnectingSubject = BehaviorSubject.createDefault(false)

    // `true` once a STOMP connection is established, `false` when it is lost or closed.
    private val connectedSubject = BehaviorSubject.createDefault<Boolean>(false)

    /**
     * Read and written only under disconnectTask's monitor.
     */
    private var disconnectScheduled = false

    /**
     * Cached client factory: the connect blocks the subscribing thread for up to 15 seconds, and
     * the client is marked connected only after its listener is set.
     */
    private val connector = SingleCache.create {
        cancelDisconnectTimer()
        val stomp = StompClient(serverInfo.uri)
        stomp.setLogin(serverInfo.login)
        stomp.setPasscode(serverInfo.passcode)
        stomp.setHeartBeat(30000)
        stomp.setLogging(false)
        Log.d("Broker", "STOMP connect")
        val connectedFrame = stomp.connect().get(15, TimeUnit.SECONDS)
        Log.d("Broker", "STOMP connect Success. conntectedFrame: $connectedFrame")
        // The CONNECTED frame holds a reference-counted buffer, so it is released once it has been
        // logged.
        connectedFrame.release()
        stomp.setListener(FutureListener<StompFrame> { result ->
            if (result.isSuccess) {
                val receiveFrame = result.get()
                try {
                    Log.d("Broker", "STOMP MESSAGE frame: $receiveFrame")
                    val destination = receiveFrame.headers().getAsString(StompHeaders.DESTINATION)
                    val content = receiveFrame.content().toString(Charset.forName("UTF-8"))
                    messageProcessor.onNext(Message(destination, content))
                } finally {
                    // Released in finally, so the buffer is freed even if a downstream onNext
                    // throws.
                    receiveFrame.release()
                }
            } else {
                val exception = result.cause()
                Log.d("Broker", "STOMP receive onFailure", exception)
                // Teardown happens before errorProcessor fires, so retrying streams find a fresh
                // connector and a reset SUBSCRIBE cache, and then send a new SUBSCRIBE instead of
                // replaying the old completion.
                cancelDisconnectTimer()
                synchronized(subscriptions) {
                    closeConnector()
                    subscriptions.values.forEach { it ->
                        synchronized(it) {
                            it.subscriptionSender.reset()
                            it.subscriptionId = null
                        }
                    }
                }
                errorProcessor.onNext(exception)
                connectedSubject.onNext(false)
            }
        })
        connectedSubject.onNext(true)
        stomp
    }

    /**
     * Runs from disconnectTask on the main thread. The connector is reset on the first successful
     * event so later callers build a new client; DISCONNECT is then sent with a receipt, and the
     * channel is closed whatever the outcome. Errors are turned into completion, so the
     * main-thread subscriber clears both subjects.
     */
    private fun disconnect() {
        synchronized(disconnectTask) {
            disconnectScheduled = false
        }
        // Raised before the reset, so awaitConnection callers wait here instead of picking up the
        // client being closed.
        disconnectingSubject.onNext(true)
        var done = false
        connector.observeCached()
                .subscribeOn(Schedulers.io())
                .doOnEvent { _, ex ->
                    if (!done && ex == null) {
                        done = true
                        closeConnector()
                    }
                }
                .flatMap { stomp ->
                    val frame = DefaultStompFrame(StompCommand.DISCONNECT)
                    Log.d("Broker", "STOMP DISCONNECT")
                    Maybe
                            .fromFuture(stomp.sendWithReceipt(frame))
                            .doOnSuccess { receipt ->
                                Log.d("Broker", "STOMP DISCONNECT onSuccess. receipt: $receipt")
                                receipt.release()
                            }
                            .doAfterTerminate {
                                // The listener is detached before closing, so this client's frames
                                // and failures no longer reach messageProcessor or the reset
                                // logic.
                                stomp.setListener(null)
                                stomp.disconnect(null)
                            }
                }
                .ignoreElement()
                .onErrorComplete()
                .observeOn(AppSchedulers.mainThreadScheduler)
                .subscribe {
                    connectedSubject.onNext(false)
                    disconnectingSubject.onNext(false)
                }
    }

    // Emits once no disconnect is in progress.
    private fun notDisconnecting2(): Single<Boolean> {
        // BehaviorSubject replays its current value, so this emits at once when no disconnect is
        // running; otherwise it waits for the `false` that disconnect's subscriber emits.
        return disconnectingSubject
                .observeOn(AppSchedulers.mainThreadScheduler)
                .filter(NegatingFilter)
                .firstOrError()
    }

    // Observe connection, waiting until it is available
    private fun awaitConnection(): Single<StompClient> {
        return notDisconnecting2().flatMap { _ ->
            connector.get()
        }
    }

    // Observe active connection (if already started).
    private fun observeConnectionIfStarted(): Maybe<StompClient> {
        return notDisconnecting2().flatMapMaybe { _ ->
            connector.observeIfStarted()
        }
    }

    // Send frame over our broker channel
    fun send(destination: String, senderId: String?, msg: String) {
        // Cancelled before waiting, so a pending disconnect can't close the connection under this
        // send; the timer is started again once the write completes.
        cancelDisconnectTimer()
        awaitConnection()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable { stomp ->
                    val frame = DefaultStompFrame(StompCommand.SEND)
                    val headers = frame.headers()
                    headers.set(StompHeaders.DESTINATION, destination)
                    if (senderId != null) {
                        // Matched by the selector that createSubscriptionSender builds, so
                        // subscribers that gave the same senderId don't receive this message.
                        headers.set("sender-id", senderId)
                    }
                    frame.content().writeBytes(msg.toByteArray(Charset.forName("UTF-8")))
                    // Completes when the netty write future completes.
                    Completable.fromFuture(stomp.writeFrame(frame))
                }
                .retryWhen(RetryWithBackoff(6).flowableRetryHandler())
                .doOnComplete { startDisconnectTimer() }
                .doOnError { exc -> failureSubject.onNext(exc) }
                .takeUntil(disposedSubject.filter(DisposedStateFilter))
                .subscribe(SendSuccessLogger, SendFailureLogger)
    }

    // Subscribe to a destination; with a senderId, messages sent under that sender-id are filtered out.
    fun subscribe(destination: String, senderId: String?): Flowable<String> {
        // getOrPut under the lock keeps one Subscription per destination, and the first caller's
        // senderId wins: subscribe("a","x") followed by subscribe("a","y") returns the same
        // stream, filtered with sender-id x.
        val subscription = synchronized(subscriptions) {
            subscriptions.getOrPut(destination) {
                Subscription(createSubscriptionSender(destination, senderId))
            }
        }
        return synchronized(subscription) {
            val flowable = subscription.flowable
            // The stream is built once and shared through publish().refCount(), so all subscribers
            // use one upstream and one SUBSCRIBE.
            if (flowable == null) {
                val retry = RetryWithBackoff(6)
                val newFlowable = Flowable
                        .mergeArray(
                                messageProcessor
                                        .filter { message -> message.destination == destination }
                                        .map(MessageBodyMapper),
                                subscription.subscriptionSender.get().toFlowable<String>()
                        )
                        .onBackpressureBuffer()
                        .takeUntil(errorProcessor.take(1).flatMap(ErrorToFlowableMapper))
                        .doOnNext(TimerResetConsumer(retry))
                        .retryWhen(retry.flowableRetryHandler())
                        .doOnError { exc -> failureSubject.onNext(exc) }
                        .doOnCancel {
                            synchronized(subscriptions) {
                                // Removing the entry makes the next subscribe build a fresh
                                // Subscription and stream.
                                subscriptions.remove(destination)
                            }
                            synchronized(subscription) {
                                val id = subscription.subscriptionId
                                if (id != null) {
                                    // An id exists only once a SUBSCRIBE frame was built for the
                                    // current connection.
                                    unsubscribe(id)
                                }
                            }
                        }
                        .takeUntil(disposedSubject.filter(ReconnectStateFilter).toFlowable(BackpressureStrategy.DROP))
                        .publish()
                        .refCount()
                        .doOnSubscribe {
                            // Placed after refCount, so it runs for each subscriber, not only the
                            // first.
                            synchronized(subscription) {
                                subscription.active = true
                            }
                            cancelDisconnectTimer()
                        }
                subscription.flowable = newFlowable
                newFlowable
            } else {
                flowable
            }
        }
    }

    /**
     * The cached Completable sends SUBSCRIBE on the awaited connection and completes when the
     * receipt arrives.
     */
    private fun createSubscriptionSender(destination: String, senderId: String?): CompletableCache {
        return CompletableCache { _ ->
            awaitConnection()
                    .subscribeOn(Schedulers.io())
                    .flatMap { stomp ->
                        val frame = DefaultStompFrame(StompCommand.SUBSCRIBE)
                        val headers = frame.headers()
                        headers.set(StompHeaders.DESTINATION, destination)
                        if (senderId != null) {
                            // For example, senderId "u1" gives the selector sender-id <> 'u1'.
                            headers.set("selector", "sender-id <> '$senderId'")
                        }
                        // The receipt id doubles as the subscription id and is stored before
                        // sending, so a cancel can UNSUBSCRIBE; the lookup is null if the
                        // destination was already removed.
                        val subscriptionId = stomp.nextReceiptId()
                        val subscription = synchronized(subscriptions) { subscriptions[destination] }
                        subscription?.let {
                            synchronized(it) {
                                it.subscriptionId = subscriptionId
                            }
                        }
                        headers.set(StompHeaders.ID, subscriptionId)
                        Log.d("Broker", "STOMP SUBSCRIBE channel request: $frame")
                        Single.fromFuture(stomp.sendWithReceipt(frame))
                    }
                    .doOnEvent(SubscribeReceiptLogger)
                    .toCompletable()
        }
    }

    private fun unsubscribe(subscriptionId: String) {
        // Never opens a connection just to unsubscribe. doAfterTerminate runs whether the Maybe is
        // empty or the action has run.
        observeConnectionIfStarted()
                .subscribeOn(Schedulers.io())
                .doAfterTerminate(::startDisconnectTimer)
                .subscribe(UnsubscribeAction(subscriptionId), UnsubscribeErrorLogger)
    }

    /**
     * Removes the callback only when one is recorded as posted, and clears the flag under the same
     * lock.
     */
    private fun cancelDisconnectTimer() {
        synchronized(disconnectTask) {
            if (disconnectScheduled) {
                MainThreadHandler.getInstance().removeCallbacks(disconnectTask)
                disconnectScheduled = false
                Log.d("Broker", "Stop disconnect timer")
            }
        }
    }

    /**
     * An already posted task is removed first, so at most one is pending and each call restarts
     * the full delay.
     */
    private fun startDisconnectTimer() {
        synchronized(disconnectTask) {
            if (disconnectScheduled) {
                MainThreadHandler.getInstance().removeCallbacks(disconnectTask)
            } else {
                disconnectScheduled = true
            }
            synchronized(subscriptions) {
                // Example: with two subscriptions of which one has had a subscriber, the count is
                // 1 and nothing is posted.
                val activeCount = subscriptions.values.count { it.active }
                if (activeCount == 0) {
                    Log.d("Broker", "Start disconnect timer")
                    MainThreadHandler.getInstance().postDelayed(disconnectTask, 60_000)
                }
            }
        }
    }

    private fun closeConnector() {
        connector.reset()
    }

    fun dispose() {
        // Raising the flag ends pending sends, subscription streams and observeFailures through
        // their takeUntil filters.
        disposedSubject.onNext(true)
        failureSubject.onComplete()
    }

    fun observeFailures(): Observable<Throwable> {
        return failureSubject.takeUntil(disposedSubject.filter(TakeUntilDisposedFilter))
    }

    fun observeConnectedState(): Observable<Boolean> {
        // A BehaviorSubject, so each new observer receives the current state first.
        return connectedSubject
    }
}
