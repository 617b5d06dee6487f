/*
 * Extends the WebRTC video view with tap-to-swap between the full and small screens, an optional
 * pinned size, and a listener for small-screen rectangle and mode changes. A tap inside the small
 * rectangle during an active chat flips between the two split modes through setMode, which passes
 * the new mode to the listener. Rectangle updates from the base class are posted to a
 * main-scheduler worker, while setHandler delivers the current rectangle at once. setFixedSize
 * must run after layout, since it copies the current width and height.
 */
package com.torsano.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torsano.ChatFragment;
import com.torsano.ChatState;
import com.torsano.VideoChatFragment;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.util.Logger;

import io.reactivex.Scheduler;

public class AzarWebrtcVideoView extends WebrtcVideoView {

    private static String TAG = AzarWebrtcVideoView.class.getSimpleName() ;

   public AzarWebrtcVideoView(Context context) { super(context);
     // Rectangle callbacks are posted through this worker, so each constructor must create it.
     worker = AppSchedulers.mainScheduler().createWorker();
   }

   public AzarWebrtcVideoView(Context context, AttributeSet attrs){ super(context, attrs);

     worker = AppSchedulers.mainScheduler().createWorker();
   }

    /**
     * Both stay -1 until setFixedSize succeeds; onMeasure pins the size only when both are set.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;

    @Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
            if (fixedWidth != -1 && fixedHeight != -1){
                setMeasuredDimension(fixedWidth, fixedHeight);} else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec); }
    }

    private SmallScreenListener listener;
     private Scheduler.Worker worker;

  public void setHandler(SmallScreenListener listener){
        this.listener = listener;
        // Registration delivers the current rectangle synchronously, so a listener attached after
        // layout still gets it; before layout the rectangle is null and nothing is sent.
        if (listener != null && getSmallScreenRect() !=null) {listener.onSmallScreenRectChanged(getSmallScreenRect());}
   }

      @Override protected void onSmallScreenRectChanged(){
          if (listener != null){

              // The rectangle is captured now, so the posted task delivers this value even if a
              // later layout replaces it before the task runs.
              final Rect smallRect = getSmallScreenRect();
              if (smallRect !=null){
                  worker.schedule(()->listener.onSmallScreenRectChanged(smallRect));
              }

          }

      }

     private boolean swapEnabled = true;
     @SuppressLint("ClickableViewAccessibility") @Override public boolean onTouchEvent (MotionEvent event){
         boolean handled=false;
         // Only ACTION_DOWN can swap; other actions of the same gesture go to the superclass.
         if (swapEnabled && event.getAction()==MotionEvent.ACTION_DOWN){
             if (isChatActive()) {
                 if (isInsideSmallScreen(event.getX(), event.getY())){
                     // In LOCAL_FULL_ONLY neither branch matches, so the mode stays but the touch
                     // is still consumed.
                     Mode m = getMode();
                     if (m.equals(WebrtcVideoView.Mode.LOCAL_FULL_REMOTE_SMALL)) {
                         setMode(WebrtcVideoView.Mode.REMOTE_FULL_LOCAL_SMALL);
                     } else if (m.equals(WebrtcVideoView.Mode.REMOTE_FULL_LOCAL_SMALL)){
                         setMode(WebrtcVideoView.Mode.LOCAL_FULL_REMOTE_SMALL);
                     }
                     handled = true;
                 }
             }



         }

         if (!handled){handled=super.onTouchEvent(event);}

         return handled;
     }

    private boolean isChatActive(){
       return ChatFragment.currentState == ChatState.CHAT||VideoChatFragment.currentChatState == ChatState.CHAT;
   }

    /**
     * Comparisons are strict, so a touch exactly on an edge, such as x equal to left, counts as
     * outside.
     */
    private boolean isInsideSmallScreen(float x, float y){
       Rect smallRect = getSmallScreenRect();
       return smallRect != null && x > smallRect.left && x < smallRect.right && y < smallRect.bottom && y > smallRect.top;
   }

  /**
   * Before layout width or height is 0, so it only logs and the size stays unpinned.
   */
  public void setFixedSize(){
       final int w =getWidth();
       final int h = getHeight();
        if (w<1||h<1){
            Logger.logError(TAG, "setFixedSize() failed! width:"+w + " height:"+h);
        } else {

            getHolder().setFixedSize(w, h);
            fixedWidth = w;
            fixedHeight = h;
        }
  }

    /**
     * The listener hears every call, even one repeating the current mode, which the superclass
     * does not re-apply.
     */
    @Override public void setMode(Mode mode) {
        super.setMode(mode);
        final SmallScreenListener l = listener;
            if (l!= null) l.onModeChanged(mode);
    }

    /**
     * When disabled, onTouchEvent never swaps and passes every touch to the superclass.
     */
    public void setSwapEnabled (boolean enabled){swapEnabled = enabled;}


      public interface SmallScreenListener {
          void onSmallScreenRectChanged (Rect smallScreenRect);
          void onModeChanged (WebrtcVideoView.Mode newMode);
      }

}
