package com.torsano.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.torsano.android.R;
import com.torsano.base.thread.MainThreadHandler;

import java.lang.ref.WeakReference;

/**
 * Utility class for displaying a {@link Toast}.
 */
public class ToastUtils {

    /**
     * Both fields are read and written under the ToastUtils.class lock.
     */
    private static ToastRunnable pendingToast;
    private static Toast currentToast;

    /**
     * Shows a toast message notification to the user
     *
     * @param context    the context that owns the {@link android.content.Context}
     * @param resourceId the resource id of a string to use as the message
     * @param duration   how long to display the message. Either {@link Toast#LENGTH_SHORT} or
     *                   {@link
     *                   Toast#LENGTH_LONG}
     */
    public static void showToastRes(Context context, int resourceId, int duration) {
        showToast(context, context.getString(resourceId), duration);
    }

    /**
     * Shows a toast message notification to the user
     *
     * @param context  the context that owns the {@link android.content.Context}
     * @param message  the message to use for the toast
     * @param duration how long to display the message. Either {@link Toast#LENGTH_SHORT} or
     *                 {@link
     *                 Toast#LENGTH_LONG}
     */
    public static void showToast(Context context, String message, int duration) {
        // Return early:
        if (context == null)    // just a precaution
        {
            return;
        }

        // Cancel first so that at most one toast is shown or queued at any time.
        cancelToast();      // cancels current toast

        // A toast is built and shown only on the main looper thread. Other threads post a runnable
        // instead.
        if (Thread.currentThread() == MainThreadHandler.getInstance().getLooper().getThread()) {
            Toast toast = makeToast(context, message, duration);
            toast.show();
            synchronized (ToastUtils.class) {
                currentToast = toast;
            }
        } else {
            synchronized (ToastUtils.class) {
                // The previous pending runnable was already cancelled and removed by cancelToast
                // above.
                pendingToast = new ToastRunnable(context, message, duration);
                logDebug("Scheduling new toast ");
                MainThreadHandler.getInstance().post(pendingToast);   // posts pending
            }
        }
    }

    /**
     * Cancels both a shown toast and one still queued. Removing the callback keeps a queued toast
     * from appearing later.
     */
    public static void cancelToast() {
        synchronized (ToastUtils.class) {
            if (currentToast != null) {
                currentToast.cancel();
                currentToast = null;
            }

            if (pendingToast != null) {
                logDebug("Cancelling prev toast ");
                pendingToast.cancel();
                MainThreadHandler.getInstance().removeCallbacks(pendingToast);    // remove pending runnable
                pendingToast = null;
            }
        }
    }

    private static void logDebug(String message) {
    }

    // Builds a toast with the app's custom toast layout
    private static Toast makeToast(final Context applicationContext, final CharSequence message, final int duration) {

                // Inflates with the application context so the toast view does not hold on to an
                // activity.
                TextView tv = (TextView) LayoutInflater.from(applicationContext.getApplicationContext()).inflate(R.layout.toast, null, false);
                tv.setText(message);

                Toast result = new Toast(applicationContext.getApplicationContext());
                result.setDuration(duration);
                result.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, applicationContext.getResources().getDimensionPixelSize(R.dimen.toast_y_offset));
                result.setView(tv);
                return result;
    }

    private static class ToastRunnable implements Runnable {
        /**
         * A weak reference keeps a queued toast from holding the context alive. If the context is
         * gone when the runnable runs, nothing is shown.
         */
        private final WeakReference<Context> contextRef;
        private final CharSequence message;
        private final int duration;
        private Toast shownToast;

        ToastRunnable(Context context, CharSequence message, int duration) {
            this.contextRef = new WeakReference<>(context);
            this.message = message;
            this.duration = duration;
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context != null) {
                final Toast newToast = makeToast(context, message, duration);
                newToast.show();

                // This toast is kept only here, so cancelToast can reach it only while
                // pendingToast still points to this runnable.
                shownToast = newToast;  // store reference

                synchronized (ToastUtils.class) {
                    pendingToast = null;    // reset reference
                }
            }
        }

        void cancel() {
            if (shownToast != null) {
                shownToast.cancel();
            }
        }
    }
}
