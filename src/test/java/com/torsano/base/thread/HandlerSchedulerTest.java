/*
 * Checks that a task repeating on the main looper's handler stops when its own third run disposes
 * it.
 */
package com.torsano.base.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

/** The main-thread scheduler's periodic work. */
@RunWith(RobolectricTestRunner.class)
public class HandlerSchedulerTest {

    @Test
    public void aPeriodicTaskDisposedByItsOwnRunRunsNoMore() {
        int[] runs = {0};
        // The one-slot array lets the lambda reach the Disposable, which exists only after
        // scheduling returns.
        Disposable[] task = new Disposable[1];
        task[0] = new HandlerScheduler(new Handler(Looper.getMainLooper())).schedulePeriodicallyDirect(() -> {
            if (++runs[0] == 3) task[0].dispose();
        }, 10, 10, TimeUnit.MILLISECONDS);

        // One second at a 10 ms period leaves room for about a hundred runs, so any run after
        // disposal would push the count past 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, runs[0]);
    }
}
