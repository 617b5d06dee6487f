/*
 * Each touch toggles the layout's bottom padding between `-minY` and `-maxY`, animated by
 * `AnimatorUtils` with a duration of 300. `currentY` records the value an animation ended at, and
 * `toggle` reads it to choose the direction. While an animation runs, the `animating` flag drops
 * new requests.
 */
package com.torsano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.torsano.util.AnimatorUtils;

/**
 * Linear layout whose bottom padding is animated between two limits on each touch.
 */
public class DraggableLinearLayout extends LinearLayout {
  /**
   * Both limits are applied as negative bottom padding, so a larger value pulls the content
   * further below the bottom edge.
   */
  private int minY = 0;
  private int maxY = 0;
  /**
   * Starts at 0, so the first toggle animates toward `maxY` unless `maxY` is also 0.
   */
  private int currentY = 0;
  private boolean animating = false;

  public DraggableLinearLayout(Context context) {
    super(context, null);
  }

  public DraggableLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  public DraggableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

  }

  public void setDragLimitation(int minY, int maxY) {
    this.minY = minY;
    this.maxY = maxY;

    // The layout is made clickable once limits are set, so it takes touches as a target.
    setClickable(true);
  }

  /**
   * Sets the padding at once, without animating or updating `currentY`.
   */
  public void setToMaxY(){
    setPadding(0, 0, 0, -maxY);
  }

  public void setToMinY(){
    setPadding(0, 0, 0, -minY);
  }

  public void animateToMinY(){
    if (!animating) {
      animating = true;
      // Always starts from `maxY`, not from the current padding.
      AnimatorUtils.animateLongWithDuration((long) maxY, (long) minY, 300, new AnimatorUtils.ValueCallback() {
        @Override public void onValue(Long value) {
          setPadding(0, 0, 0, -value.intValue());
        }
      }, new AnimatorUtils.EndCallback() {
        @Override public void onEnd(Long value) {
          // Records where the animation stopped and allows the next one.
          currentY = value.intValue();
          animating = false;
        }
      });
    }
  }

  public void animateToMaxY(){
    if (!animating) {
      animating = true;
      AnimatorUtils.animateLongWithDuration((long) minY, (long) maxY, 300, new AnimatorUtils.ValueCallback() {
        @Override public void onValue(Long value) {
          setPadding(0, 0, 0, -value.intValue());
        }
      }, new AnimatorUtils.EndCallback() {
        @Override public void onEnd(Long value) {
          currentY = value.intValue();
          animating = false;
        }
      });
    }
  }

  public void toggle(){
    // With `minY` 0 and `maxY` 200: `currentY` 0 animates to 200. Once that ends, `currentY` is
    // 200, so the next toggle animates back to 0.
    if (currentY == maxY){
      animateToMinY();
    } else {
      animateToMaxY();
    }
  }

  /**
   * Every touch event, not just a tap, calls `toggle`. Events that arrive while an animation runs
   * are ignored by the `animating` check. Returning true consumes the event.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    toggle();
    return true;
  }
}
