/*
 * ViewPager whose paging can be switched off: when setDisable(true) is in effect, intercept and
 * touch both return false, so the pager neither claims nor handles gestures.
 */
package com.torsano;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torsano.util.Logger;

public class RightSwipeViewPager extends ViewPager {
    private boolean swipeDisabled = false;

    public RightSwipeViewPager(Context context) {
        super(context);
    }
    public RightSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!swipeDisabled){
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!swipeDisabled ){
            try {
                // An IllegalArgumentException from the base pager is swallowed and reported as
                // unhandled (false).
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                
            }
        }
        return false;
    }

    public void setDisable(boolean swipeDisabled){
        Logger.logDebug("Swipe2", "Disable: " + swipeDisabled);
        this.swipeDisabled = swipeDisabled;
    }
}
