package com.torsano.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** RetryWithBackoff's retry budget and delays, SubsequenceMatcher, RelativeTimeFormatter's buckets. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void retryWithBackoffRetriesWithGrowingDelayUpToMaxThenPassesTheError() {
        AtomicInteger attempts = new AtomicInteger();
        RetryWithBackoff backoff = new RetryWithBackoff(2, null);
        Observable<Integer> failing = Observable.defer(() -> {
            attempts.incrementAndGet();
            return Observable.<Integer>error(new IOException("down"));
        });
        TestObserver<Integer> run = failing.retryWhen(backoff.observableRetryHandler()).test();
        assertEquals(1, attempts.get());
        advance(1000);   // first delay is 1..1000 ms
        assertEquals(2, attempts.get());
        advance(3000);   // second delay is 1..3000 ms
        assertEquals(3, attempts.get());
        run.assertError(IOException.class);

        // The count is shared and not reset by itself: a new run gets no retries until reset().
        failing.retryWhen(backoff.observableRetryHandler()).test().assertError(IOException.class);
        assertEquals(4, attempts.get());
        backoff.reset();
        TestObserver<Integer> again = failing.retryWhen(backoff.observableRetryHandler()).test();
        advance(4000);
        assertEquals(7, attempts.get());
        again.assertError(IOException.class);

        // An error the predicate refuses passes at once.
        RetryWithBackoff onlyIo = new RetryWithBackoff(3, e -> e instanceof IOException);
        attempts.set(0);
        Observable.defer(() -> { attempts.incrementAndGet(); return Observable.error(new IllegalStateException()); })
                .retryWhen(onlyIo.observableRetryHandler()).test().assertError(IllegalStateException.class);
        assertEquals(1, attempts.get());
    }

    @Test
    public void subsequenceMatchesCharsInOrderWithGaps() {
        assertTrue(SubsequenceMatcher.containsSubsequence("aXbYc", "abc", null));
        assertFalse(SubsequenceMatcher.containsSubsequence("aXbYc", "acb", null));
        assertTrue(SubsequenceMatcher.containsSubsequence("abc", "", null));
        // Each char of the string is used once.
        assertFalse(SubsequenceMatcher.containsSubsequence("a", "aa", null));
        assertFalse(SubsequenceMatcher.containsSubsequence("aXbYc", "ABC", null));
        assertTrue(SubsequenceMatcher.containsSubsequence("aXbYc", "ABC", SubsequenceMatcher.caseInsensitiveOrder));
    }

    @Test
    public void relativeTimeFallsIntoItsBucket() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long s = 1000, m = 60 * s, h = 60 * m;
        String[][] cases = {
                {"" + 30 * s, "Just now"}, {"" + 90 * s, "A minute ago"}, {"" + 150 * s, "2 minutes ago"},
                {"" + 90 * m, "An hour ago"}, {"" + 5 * h, "5 hours ago"}, {"" + 36 * h, "Yesterday"},
                {"" + 50 * h, "2 days ago"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], RelativeTimeFormatter.formatRelativeTime(context, now - Long.parseLong(c[0])));
        }
        assertNull(RelativeTimeFormatter.formatRelativeTime(context, now + 10 * s));
        assertNull(RelativeTimeFormatter.formatRelativeTime(context, 0));
    }
}
