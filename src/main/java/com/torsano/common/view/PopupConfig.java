/*
 * Immutable settings for one popup, read directly by PopupQueue in the same package. The Builder
 * starts with a visible time of 5000 ms and priority 0.
 */
package com.torsano.common.view;

import android.view.View;

import io.reactivex.functions.Consumer;

public class PopupConfig {

	final PopupView view;
	/**
	 * PopupQueue.remove matches queued and showing popups by this id.
	 */
	final int viewId;
	/**
	 * A due popup with a strictly higher priority makes the one showing fade out early.
	 */
	final int priority;
	final int visibleMillis;
	final Runnable onShow;
	final Runnable onDismiss;

	/**
	 * Given the view before the fade-in; an exception from it is rethrown wrapped in a
	 * RuntimeException.
	 */
	final Consumer<View> inflater;
	PopupConfig(int viewId, PopupView view, int visibleMillis,
			int priority, Runnable onShow, Runnable onDismiss, Consumer<View> inflater) {
		this.viewId = viewId;
		this.view = view;
		this.visibleMillis = visibleMillis;
		this.priority = priority;
		this.onShow = onShow;
		this.onDismiss = onDismiss;
		this.inflater = inflater;
	}

	public static class Builder {

		private PopupView view;
		private int viewId;
		private int visibleMillis = 5000;
		private int priority = 0;
		private Runnable onShow;
		private Runnable onDismiss;
		private Consumer<View> inflater;

		public Builder(int viewId, PopupView view) {
			this.viewId = viewId;
			this.view = view;
		}

		public Builder setVisibleMillis(int visibleMillis) {
			this.visibleMillis = visibleMillis;
			return this;
		}

		public Builder setOnShow(Runnable onShow) {
			this.onShow = onShow;
			return this;
		}

		public Builder setOnDismiss(Runnable onDismiss) {
			this.onDismiss = onDismiss;
			return this;
		}

		public PopupConfig build() {
			return new PopupConfig(viewId, view, visibleMillis, priority, onShow, onDismiss,
					inflater);
		}
	}
}
