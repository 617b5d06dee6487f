/*
 * Wraps Android animators in two styles: callbacks for a counting value, and an RxJava Observable
 * that runs an animator when subscribed. The counting helpers animate a fraction from 0 to 1 and
 * map it onto the long range themselves, so any pair of longs works and the count can go down as
 * well as up.
 */
package com.torsano.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposables;

/**
 * Animator helpers: counting a long from one value to another, and animators as Observables.
 */
public final class AnimatorUtils {

    /** Duration of {@link #animateLong(long, long, ValueCallback)}, in ms. */
    private static final int DEFAULT_DURATION = 500;

    public interface ValueCallback {
        void onValue(Long value);
    }

    public interface EndCallback {
        void onEnd(Long value);
    }

    private AnimatorUtils() {
    }

    /**
     * Starts counting from {@code from} to {@code to}, calling {@code callback} with each value.
     */
    public static Animator animateLong(long from, long to, ValueCallback callback) {
        return animateLongWithDuration(from, to, DEFAULT_DURATION, callback, null);
    }

    /**
     * Starts counting from {@code from} to {@code to} over {@code durationMillis}; {@code onEnd}
     * (if given) gets the last value when the animation ends or is cancelled.
     */
    public static Animator animateLongWithDuration(final long from, final long to, int durationMillis,
                                                   final ValueCallback callback, final EndCallback onEnd) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        // A one-element array lets the update lambda store the latest value where the end listener
        // can read it. It starts at from, so an animation that ends before any update reports
        // from.
        final long[] last = {from};
        animator.addUpdateListener(animation -> {
            // Example: from 100 to 200 at fraction 0.25 gives 100 + round(25.0) = 125. From 200 to
            // 100, the same fraction gives 175.
            long value = from + Math.round((to - from) * (double) animation.getAnimatedFraction());
            last[0] = value;
            callback.onValue(value);
        });
        if (onEnd != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.onEnd(last[0]);
                }
            });
        }
        animator.start();
        return animator;
    }

    /**
     * Starts the animator on subscribe; emits once and completes when it ends. Disposing cancels
     * it.
     */
    public static Observable<Animator> toObservable(Animator animator) {
        return toObservableWithStart(animator, null);
    }

    /**
     * Like {@link #toObservable(Animator)}, running {@code onStart} (if given) as the animation
     * starts.
     */
    public static Observable<Animator> toObservableWithStart(final Animator animator, final Runnable onStart) {
        // Every subscription adds a listener and calls start on the same animator, so a second
        // subscriber restarts an animator that is already running.
        return Observable.create(emitter -> {
            final AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (onStart != null) {
                        onStart.run();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener removes itself before emitting, so a later run of the same
                    // animator does not emit into this finished emitter.
                    animation.removeListener(this);
                    emitter.onNext(animation);
                    emitter.onComplete();
                }
            };
            // The dispose action is registered before the listener is added and before the
            // animator starts. It removes the listener before calling cancel, so the end callback
            // that cancel triggers never reaches the emitter.
            emitter.setDisposable(Disposables.fromAction(() -> {
                animator.removeListener(listener);
                animator.cancel();
            }));
            animator.addListener(listener);
            animator.start();
        });
    }
}
