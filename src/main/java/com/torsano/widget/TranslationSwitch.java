/*
 * A toggle switch drawn from four drawables, with its handle offset kept between 0 and
 * handleTravel (10dp). Drawing fades the "on" background and handle in over the "off" ones in
 * proportion to the offset. A tap toggles through the GestureDetector, and a drag moves the handle
 * by each step of the pointer. On release the handle snaps to the nearer end. Toggling, snapping
 * and setChecked all run animateHandle and report to the listener with a fromUser flag.
 */
package com.torsano.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torsano.android.R;
import com.torsano.util.BitmapUtils;

public class TranslationSwitch extends View {

    private final Drawable offBackground;
    private final Drawable onBackground;
    private final Drawable offHandle;
    private final Drawable onHandle;

    /**
     * Handle travel in pixels; handlePosition is kept within [0, handleTravel] by
     * setHandlePosition.
     */
    private int handleTravel;
    private int handlePosition;
    private GestureDetector gestureDetector;
    private int touchDownX;
    private boolean checked;
    private Animator animator;

    public TranslationSwitch(Context context) {
        this(context, null);
    }

    public TranslationSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        offBackground = ResourcesCompat.getDrawable(res, R.drawable.bg_trans_toggle_off, null);
        onBackground = ResourcesCompat.getDrawable(res, R.drawable.bg_trans_toggle_on, null);
        offHandle = ResourcesCompat.getDrawable(res, R.drawable.btn_trans_off, null);
        onHandle = ResourcesCompat.getDrawable(res, R.drawable.btn_trans_on, null);
        handleTravel = BitmapUtils.dpToPx(10);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                toggle(true);
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes the view from the "on" background's intrinsic size, resolved against the parent's
        // spec.
        int width = resolveSize(onBackground.getIntrinsicWidth(), widthMeasureSpec);
        int height = resolveSize(onBackground.getIntrinsicHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a travel of 30px and a position of 15, progress is 0.5, so the "on" layers are
        // drawn at alpha 127.
        float progress = (float) handlePosition / handleTravel;

        // The "off" background is skipped only when the handle is fully on; the faded "on"
        // background is drawn over it.
        if (handlePosition != handleTravel) {
            offBackground.draw(canvas);
        }

        if (handlePosition != 0) {
            onBackground.setAlpha((int) (255.0f * progress));
            onBackground.draw(canvas);
        }

        if (handlePosition != handleTravel) {
            // Each handle is its intrinsic size shifted right by handlePosition; the "off" handle
            // is drawn at full alpha with the "on" handle faded over it.
            offHandle.setBounds(
                    handlePosition, 0,
                    handlePosition + offHandle.getIntrinsicWidth(),
                    offHandle.getIntrinsicHeight()
            );
            offHandle.draw(canvas);
        }

        if (handlePosition != 0) {
            onHandle.setAlpha((int) (255f*progress));
            onHandle.setBounds(
                    handlePosition, 0,
                    handlePosition + onHandle.getIntrinsicWidth(),
                    onHandle.getIntrinsicHeight()
            );
            onHandle.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both backgrounds fill the view, so their bounds are reset whenever the size changes.
        onBackground.setBounds(0, 0, w, h);
        offBackground.setBounds(0, 0, w, h);
    }

    private void setHandlePosition(int position) {
        // Clamps and redraws only on change: with a travel of 30, 42 becomes 30 and -5 becomes 0.
        int clamped = Math.max(0, Math.min(position, handleTravel));
        if (handlePosition != clamped) {
            handlePosition = clamped;
            invalidate();
        }
    }

    private OnCheckedChangeListener listener;

    /**
     * Flips the state, animates toward the matching end and tells the listener, with fromUser
     * saying whether a user caused it.
     */
    void toggle(boolean fromUser) {
        checked = !checked;
        animateHandle(checked);
        if (listener != null) {
            listener.onCheckedChanged(checked, fromUser);
        }
    }

    private void animateHandle(boolean checked) {
        // Cancels a running animation so two animators do not both move the handle. The cancel
        // clears the field through onAnimationEnd, and the field is set again at the end of this
        // method.
        if (animator != null) {
            animator.cancel();
        }

        final int to = checked ? handleTravel : 0;
        // Starts from the current position, so an interrupted slide or drag continues smoothly.
        ValueAnimator animator = ValueAnimator.ofInt(handlePosition, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setHandlePosition((Integer) animation.getAnimatedValue());
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                TranslationSwitch.this.animator = null;
            }
        });

        animator.setDuration(200);
        animator.start();

        this.animator = animator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // Every event goes to the detector first; its result is true when the single-tap
            // callback handled the up event, and then the snap logic is skipped.
            boolean handledGesture = gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getX();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                            /* React to up/cancel events */
                    if (!handledGesture) {
                        // Snaps to the nearer end: with a travel of 30, a position of 15 counts as
                        // checked and 14 does not. The listener is called even when the state did
                        // not change.
                        checked = handlePosition >= handleTravel / 2;
                        animateHandle(checked);
                        if (listener != null) {
                            listener.onCheckedChanged(checked, true);
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                            /* During drags, just move the grabber. */
                    if (!handledGesture) {
                        // The offset from the previous x is added to the current position and
                        // then clamped.
                        final int delta = (int) event.getX() - touchDownX;
                        if (delta != 0) setHandlePosition(handlePosition + delta);
                        // For example, x going from 100 to 104 moves the handle 4px to the right.
                        touchDownX = (int) event.getX();
                    }
                    break;
            }
        }

        // Returns true even when disabled, so touches never pass to views behind the switch.
        return true;
    }

    public void setChecked(boolean checked) {
        // Toggles only when the value differs, reporting fromUser as false; the handle still
        // animates.
        if (this.checked != checked) {
            toggle(false);
        }
    }

    /**
     * fromUser is true for taps and drag releases, and false for changes through setChecked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked, boolean fromUser);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
