/*
 * Queues popups by the time they are due and shows them one after another. show inserts an entry
 * in time order and calls showNext. showNext sets a timer for the head entry, displays it when
 * nothing is showing, or fades out the current popup when the head has a higher priority. display
 * fades a view in, waits, fades it out, then releases it and calls showNext again. The hide and
 * dismiss subjects let remove and clear end the current popup early.
 */
package com.torsano.common.view;

import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.view.View;

import com.torsano.base.thread.AppSchedulers;
import com.torsano.base.view.ViewExtensions;
import com.torsano.util.AnimatorUtils;
import com.torsano.util.LongUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shows one popup at a time from a queue sorted by show time. There is no locking, and timers use
 * AppSchedulers.getMainThreadScheduler().
 */
public class PopupQueue	{

	private final List<QueueEntry> queue = new ArrayList<>();

	private io.reactivex.disposables.Disposable timer;
	private QueueEntry current;
	private io.reactivex.subjects.BehaviorSubject<Object> dismissSubject;
	private io.reactivex.subjects.BehaviorSubject<Object> hideSubject;

	private void enqueue(int delay, PopupConfig config) {
		QueueEntry entry = new QueueEntry(config);
		entry.showAtMillis = SystemClock.elapsedRealtime() + delay;
		// Example: due times 100 and 200 with a new entry at 150 give index -2, so the insertion
		// point is 1 and the list stays sorted.
		int index = Collections.binarySearch(queue, entry, ORDER_BY_TIME);
		int insertionPoint = index < 0 ? -index - 1 : index;
		queue.add(insertionPoint, entry);
	}

	public void show(int delay, PopupConfig config) {
		enqueue(delay, config);
		showNext();
	}

	public void clear() {
		queue.clear();
		cancelTimer();
		dismissCurrent();
	}

	public void remove(int viewId, boolean immediate) {
		if(current != null && current.config.viewId == viewId) {
			if(immediate) {
				dismissCurrent();
				showNext();
			}
			else {
				// Ends the visible wait so the popup fades out normally.
				hideSubject.onNext(0);
			}
		}
		else {
			int size = queue.size();
			for(int i = 0; i < size; i++) {
				QueueEntry entry = queue.get(i);
				if(entry.config.viewId == viewId) {
					queue.remove(i);
					// Only the head can be what the timer waits for, so only its removal
					// reschedules; only the first matching entry is removed.
					if(i == 0) {
						showNext();
					}
					break;
				}
			}
		}
	}

	private void dismissCurrent() {
		if(current != null) {
			// Ends the display chain through takeUntil before its subscriber runs, so cleanup is
			// done here instead.
			dismissSubject.onNext(0);
			dismissSubject.onComplete();
			dismissSubject = null;
			hideSubject.onComplete();
			hideSubject = null;
			releaseEntry(current);
			current = null;
		}
	}

	private void showNext() {
		if(queue.isEmpty()) {
			return;
		}

		cancelTimer();

		// A clock reading; this.current below is the popup being shown.
		long current = SystemClock.elapsedRealtime();
		QueueEntry entry = queue.get(0);

		long nextIn = entry.showAtMillis - current;
		if(nextIn > 0) {
			timer = Observable.timer(nextIn, TimeUnit.MILLISECONDS, AppSchedulers.getMainThreadScheduler())
			               .subscribe(f -> showNext());
		}
		else {
			if(this.current == null) {
				queue.remove(0);
				display(entry);
			}
			else if(entry.config.priority > this.current.config.priority) {
				// This only starts the fade-out; the end of that chain calls showNext, which then
				// displays the head. An equal or lower priority waits for the current popup to
				// end.
				hideSubject.onNext(0);
			}
		}
	}

	private void cancelTimer() {
		if(timer != null) {
			timer.dispose();
			timer = null;
		}
	}

	private void display(QueueEntry entry) {
		this.current = entry;
		hideSubject = io.reactivex.subjects.BehaviorSubject.create();
		dismissSubject = io.reactivex.subjects.BehaviorSubject.create();

		PopupConfig config = entry.config;
		if(entry.view == null) {
			// Taken from the PopupView once and kept on the entry until releaseEntry hands it
			// back.
			entry.view = config.view.getView();
		}

		View view = entry.view;
		view.setVisibility(View.VISIBLE);
		if(config.inflater != null) {
			try {
				config.inflater.accept(view);
			} catch(Exception e) {
				throw new RuntimeException(e);
			}
		}

		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
		fadeIn.setDuration(320);

		AnimatorUtils.toObservableWithStart(fadeIn, config.onShow)
				.flatMap(a -> Observable.ambArray(new ObservableSource[] {
						Observable.timer(config.visibleMillis, TimeUnit.MILLISECONDS, AppSchedulers.getMainThreadScheduler()),
						ViewExtensions.clicks(view),
						hideSubject.take(1)
				}))
				.flatMap(f -> {
					// Reached after the first of the visible timer, a click or a hide signal;
					// ambArray ignores the others.
					ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
					fadeOut.setDuration(320);
					return AnimatorUtils.toObservable(fadeOut);
				})
				.takeUntil(dismissSubject)
				.subscribe(a -> {
					releaseEntry(entry);
					this.current = null;
					hideSubject = null;
					dismissSubject = null;
					showNext();
				});
	}

	private void releaseEntry(QueueEntry entry) {
		// The null check makes release happen once per display, whether from dismissCurrent or the
		// end of the chain.
		if(entry.view != null) {
			entry.config.view.bindView(entry.view);
			if(entry.config.onDismiss != null) {
				entry.config.onDismiss.run();
			}

			entry.view = null;
		}
	}

	public boolean isShowing() {
		return current != null;
	}

	private static class QueueEntry {

		public PopupConfig config;
		public View view;

		/**
		 * Due time in SystemClock.elapsedRealtime milliseconds.
		 */
		long showAtMillis;

		QueueEntry(PopupConfig config) {
			this.config = config;
		}
	}

	private static final Comparator<QueueEntry> ORDER_BY_TIME =
			(o1, o2) -> LongUtils.compare(o1.showAtMillis, o2.showAtMillis);
}
