/*
 * Checks three utilities, using the Robolectric main looper as the clock. RetryWithBackoff's
 * handler is attached through retryWhen to an Observable that counts each subscription and always
 * fails. millisUntil steps the looper one millisecond at a time to measure when each retry
 * arrives. The same RetryWithBackoff is reused across runs to show that its count persists until
 * reset(). SubsequenceMatcher and RelativeTimeFormatter are called directly with fixed inputs.
 */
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

    /** Steps the main looper a millisecond at a time until {@code count} reaches {@code value}, at most {@code cap} ms. */
    private static long millisUntil(AtomicInteger count, int value, long cap) {
        // Returns the number of milliseconds stepped; if the cap is reached first, the assertion
        // reports the count that was seen.
        long ms = 0;
        while (count.get() < value && ms < cap) {
            advance(1);
            ms++;
        }
        assertEquals(value, count.get());
        return ms;
    }

    @Test
    public void retryWithBackoffRetriesWithGrowingDelayUpToMaxThenPassesTheError() {
        AtomicInteger attempts = new AtomicInteger();
        // A budget of two retries means one run subscribes at most three times; with a null
        // predicate the IOException is still retried.
        RetryWithBackoff backoff = new RetryWithBackoff(2, null);
        // defer runs its lambda on every subscription, so attempts counts the first try plus each
        // retry.
        Observable<Integer> failing = Observable.defer(() -> {
            attempts.incrementAndGet();
            return Observable.<Integer>error(new IOException("down"));
        });
        TestObserver<Integer> run = failing.retryWhen(backoff.observableRetryHandler()).test();
        // test() subscribes at once, so the first attempt happens before any time passes.
        assertEquals(1, attempts.get());
        // Each delay is drawn at random: the first retry comes within 1..1000 ms, the second within
        // 1..3000 ms of it, and then the error passes.
        long first = millisUntil(attempts, 2, 1000);
        assertTrue("first retry after " + first + " ms", first >= 1 && first <= 1000);
        long second = millisUntil(attempts, 3, 3000);
        assertTrue("second retry after " + second + " ms", second >= 1 && second <= 3000);
        run.assertError(IOException.class);
        // Seven more seconds bring no fourth attempt because the budget is spent.
        advance(7000);
        assertEquals(3, attempts.get());

        // The count is shared and not reset by itself: a new run gets no retries until reset().
        failing.retryWhen(backoff.observableRetryHandler()).test().assertError(IOException.class);
        // There is one subscription and no retry: the spent budget lets the error through straight
        // away.
        assertEquals(4, attempts.get());
        backoff.reset();
        TestObserver<Integer> again = failing.retryWhen(backoff.observableRetryHandler()).test();
        // 4000 ms covers the longest first and second delays, 1000 plus 3000, so the reset run
        // makes all three attempts: 4 + 3 = 7.
        advance(4000);
        assertEquals(7, attempts.get());
        again.assertError(IOException.class);

        // An error the predicate refuses passes at once.
        RetryWithBackoff onlyIo = new RetryWithBackoff(3, e -> e instanceof IOException);
        attempts.set(0);
        Observable.defer(() -> { attempts.incrementAndGet(); return Observable.error(new IllegalStateException()); })
                .retryWhen(onlyIo.observableRetryHandler()).test().assertError(IllegalStateException.class);
        // Only the first subscription ran.
        assertEquals(1, attempts.get());
    }

    @Test
    public void subsequenceMatchesCharsInOrderWithGaps() {
        assertTrue(SubsequenceMatcher.containsSubsequence("aXbYc", "abc", null));
        // "acb" fails because c comes after b in "aXbYc".
        assertFalse(SubsequenceMatcher.containsSubsequence("aXbYc", "acb", null));
        // An empty pattern matches any string.
        assertTrue(SubsequenceMatcher.containsSubsequence("abc", "", null));
        // Each char of the string is used once.
        assertFalse(SubsequenceMatcher.containsSubsequence("a", "aa", null));
        // With a null comparator letters compare exactly; caseInsensitiveOrder lets "ABC" match
        // "aXbYc".
        assertFalse(SubsequenceMatcher.containsSubsequence("aXbYc", "ABC", null));
        assertTrue(SubsequenceMatcher.containsSubsequence("aXbYc", "ABC", SubsequenceMatcher.caseInsensitiveOrder));
    }

    @Test
    public void relativeTimeFallsIntoItsBucket() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long s = 1000, m = 60 * s, h = 60 * m;
        // Each entry pairs an age in milliseconds, as text, with the expected label. For example,
        // 150 s is two whole minutes, 90 min falls in the one-hour bucket, 36 h reads as yesterday
        // and 50 h as two days.
        String[][] cases = {
                {"" + 30 * s, "Just now"}, {"" + 90 * s, "A minute ago"}, {"" + 150 * s, "2 minutes ago"},
                {"" + 90 * m, "An hour ago"}, {"" + 5 * h, "5 hours ago"}, {"" + 36 * h, "Yesterday"},
                {"" + 50 * h, "2 days ago"},
        };
        for (String[] c : cases) {
            // Each time is computed back from the same now.
            assertEquals(c[1], RelativeTimeFormatter.formatRelativeTime(context, now - Long.parseLong(c[0])));
        }
        // A time ten seconds ahead of now has no label, and neither does 0.
        assertNull(RelativeTimeFormatter.formatRelativeTime(context, now + 10 * s));
        assertNull(RelativeTimeFormatter.formatRelativeTime(context, 0));
    }
}
