/*
 * Exercises SingleCache, MaybeCache, CompletableCache and ReplayCache with RxJava sources that
 * count their loads. TTL expiry is driven by advancing Robolectric's main looper. The loads
 * counter is an instance field, so JUnit starts each test at zero, and within a test it carries
 * across every cache the test builds.
 */
package com.torsano.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.SingleSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

/** Expiry, sharing and cancel rules of the caches in com.torsano.base.cache. */
@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

    private final AtomicInteger loads = new AtomicInteger();

    private SingleCache<Integer> counting(CancelStrategy strategy, long ttl) {
        // fromCallable runs once per subscription, so each load the cache starts adds one and
        // yields the new count.
        return new SingleCache<>(strategy, ttl, () -> Single.fromCallable(loads::incrementAndGet));
    }

    private static void advance(long ms) {
        // In Robolectric's paused looper mode this also advances SystemClock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void singleCacheKeepsItsValueUntilTtlThenReloads() {
        SingleCache<Integer> cache = counting(CancelStrategy.RESET, 5000);
        assertNull(cache.observeCached().blockingGet());
        assertEquals(1, (int) cache.get().blockingGet());
        // A second get returns the cached 1 without loading.
        assertEquals(1, (int) cache.get().blockingGet());
        assertEquals(1, (int) cache.observeCached().blockingGet());
        // 4999 of the 5000 ms have passed: the value is still fresh and no reload happens.
        advance(4999);
        assertEquals(1, (int) cache.get().blockingGet());
        advance(1);
        // Expired at loadedAt + ttl: the cached value is dropped and get() loads again.
        assertNull(cache.observeCached().blockingGet());
        assertEquals(2, (int) cache.get().blockingGet());
        // ttl 0 never expires.
        SingleCache<Integer> forever = counting(CancelStrategy.RESET, 0);
        // loads is shared with the first cache, so this first load yields 3, and a day later get
        // still returns it.
        forever.get().blockingGet();
        advance(24 * 3600_000L);
        assertEquals(3, (int) forever.get().blockingGet());
    }

    @Test
    public void runningLoadIsSharedAndResetStartsAFreshOne() {
        SingleSubject<String> source = SingleSubject.create();
        SingleCache<String> cache = new SingleCache<>(CancelStrategy.RESET, 0, () -> { loads.incrementAndGet(); return source; });
        // Nothing has been requested yet, so observeIfStarted completes empty instead of starting
        // a load.
        assertNull(cache.observeIfStarted().blockingGet());
        TestObserver<String> first = cache.get().test();
        // Joins the load that the first get started, which is still waiting on source.
        TestObserver<String> joined = cache.observeIfStarted().test();
        cache.get().test();
        // Three subscriptions lead to one call to the loader.
        assertEquals(1, loads.get());
        source.onSuccess("v");
        first.assertValue("v");
        joined.assertValue("v");
        // After reset the next get starts a fresh load. (BaseCache's doc also promises waiters a
        // CancellationException on reset; nothing subscribes to pendingSubject, so they never get it.)
        cache.reset();
        assertNull(cache.getCachedValue());
        cache.get().test();
        assertEquals(2, loads.get());
    }

    @Test
    public void failedLoadIsNotCached() {
        AtomicInteger calls = new AtomicInteger();
        SingleCache<String> cache = new SingleCache<>(CancelStrategy.RESET, 0, () ->
                calls.incrementAndGet() == 1 ? Single.error(new IllegalStateException("down")) : Single.just("up"));
        cache.get().test().assertError(IllegalStateException.class);
        // The error was not kept, so this get calls the loader again.
        assertEquals("up", cache.get().blockingGet());
    }

    @Test
    public void cancelStrategyDecidesWhetherDisposingStopsTheLoad() {
        for (CancelStrategy strategy : CancelStrategy.values()) {
            PublishSubject<Integer> upstream = PublishSubject.create();
            // firstOrError subscribes to upstream only while the cache's load runs, so
            // hasObservers tells whether the load is still running.
            SingleCache<Integer> cache = new SingleCache<>(strategy, 0, upstream::firstOrError);
            Disposable only = cache.get().subscribe(v -> { });
            assertTrue(upstream.hasObservers());
            only.dispose();
            // RESET_OR_DISPOSED drops the load with its last subscriber; RESET keeps it until reset().
            assertEquals(strategy.name(), strategy == CancelStrategy.RESET, upstream.hasObservers());
            if (strategy == CancelStrategy.RESET) {
                // Completes the load that outlived its subscriber, and the value lands in the
                // cache.
                upstream.onNext(7);
                assertEquals(7, (int) cache.observeCached().blockingGet());
            }
        }
    }

    @Test
    public void maybeAndCompletableCachesLoadOnce() {
        MaybeCache<String> empty = new MaybeCache<>(CancelStrategy.RESET, 0, () -> { loads.incrementAndGet(); return Maybe.empty(); });
        // The empty outcome is kept, so the second get does not load again and no value is cached.
        empty.get().test().assertComplete().assertNoValues();
        empty.get().test().assertNoValues();
        assertEquals(1, loads.get());
        assertNull(empty.getCachedValue());

        // The loader's argument c is not used.
        CompletableCache done = new CompletableCache(CancelStrategy.RESET, 0, c -> Completable.fromAction(loads::incrementAndGet));
        done.get().test().assertComplete();
        done.get().test().assertComplete();
        // 2 counts one Maybe load plus one Completable load, so the second Completable get reused
        // the first.
        assertEquals(2, loads.get());
    }

    @Test
    public void replayCacheReplaysUpdatesAndReloadsAfterClearOrTerminate() {
        // Each load emits 100 plus the load count, so the first load gives 101.
        ReplayCache<Integer> cache = new ReplayCache<>(() -> Observable.just(100 + loads.incrementAndGet()));
        TestObserver<Integer> watcher = cache.observe().test();
        watcher.assertValues(101);
        // update applies the function to the current value and pushes the result to every
        // observer.
        cache.update(v -> v + 1);
        watcher.assertValues(101, 102);
        // A late observer gets the current value first, without a new load.
        TestObserver<Integer> late = cache.observe().test();
        late.assertValuesOnly(102);
        assertEquals(1, loads.get());
        // A value is present, so the function runs and 102 becomes 204.
        cache.updateIfPresent(v -> v * 2);
        watcher.assertValues(101, 102, 204);
        // A function that throws CancellationException leaves the value unchanged and emits
        // nothing.
        cache.update(v -> { throw new CancellationException(); });
        watcher.assertValueCount(3);

        watcher.dispose();
        late.dispose();
        cache.clear();
        // Nothing cached after clear: a new observer triggers a load.
        TestObserver<Integer> again = cache.observe().test();
        // 102 again, but this time from a second load (100 + 2), not the old cached value.
        again.assertValuesOnly(102);
        // terminate() reloads for the live subscription.
        cache.terminate();
        // 103 comes from the third load and is delivered to the observer that is still subscribed.
        again.assertValues(102, 103);
    }
}
