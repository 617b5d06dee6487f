/*
 * On finger lift, checks whether the touch falls on a compound drawable, testing left, top, right
 * and bottom in that order, and reports only the first match to the listener. The event is always
 * passed on to the normal `EditText` handling afterwards, so cursor placement and focus keep
 * working.
 */
package com.torsano.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText that handles touches on the area of the drawables, it overrides onTouchEvent of
 * EditText so the listener won't work properly if a outside listener is added overriding this one.
 */
public class DrawableTouchEditText extends AppCompatEditText {

  /**
   * These follow the order of the array returned by `getCompoundDrawables`: left, top, right,
   * bottom.
   */
  final int leftIndex = 0;
  final int topIndex = 1;
  final int rightIndex = 2;
  final int bottomIndex = 3;

  private OnDrawableTouchListener listener;

  public DrawableTouchEditText(Context context) {
    super(context);
  }

  public DrawableTouchEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DrawableTouchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    // Only `ACTION_UP` is checked, so a tap gives at most one callback; nothing happens without a
    // listener.
    if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
      Drawable[] drawables = getCompoundDrawables();
      // The hit area runs from x = 0 to the drawable's bounds width and ignores padding; for
      // example, with a 48 px drawable, a touch at x = 30 reports `LEFT`.
      if (drawables[leftIndex] != null
          && event.getX() <= drawables[leftIndex].getBounds().width()) {
        listener.onDrawableTouch(OnDrawableTouchListener.DrawablePosition.LEFT);
      } else if (drawables[topIndex] != null
          && event.getY() <= drawables[topIndex].getBounds().height()) {
        listener.onDrawableTouch(OnDrawableTouchListener.DrawablePosition.TOP);
      } else if (drawables[rightIndex] != null
          && event.getX() >= getWidth() - drawables[rightIndex].getBounds().width()) {
        listener.onDrawableTouch(OnDrawableTouchListener.DrawablePosition.RIGHT);
      } else if (drawables[bottomIndex] != null
          && event.getY() >= getHeight() - drawables[bottomIndex].getBounds().height()) {
        listener.onDrawableTouch(OnDrawableTouchListener.DrawablePosition.BOTTOM);
      }
    }
    // The listener never consumes the touch; the `EditText` result is returned either way.
    return super.onTouchEvent(event);
  }

  public void setOnDrawableTouchListener(OnDrawableTouchListener listener) {
    this.listener = listener;
  }

  /**
   * Package-private, so only classes in this package can implement it.
   */
  interface OnDrawableTouchListener {
    void onDrawableTouch(final DrawablePosition target);

    enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}
  }
}
