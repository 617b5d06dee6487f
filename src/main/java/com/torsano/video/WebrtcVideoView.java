/*
 * Renders local and remote WebRTC video on one GL surface through two renderer callbacks, in one
 * of three modes: local only, or one stream full screen with the other in a small inset. The
 * inset's position, margins and size come from XML attributes or defaults. After each layout,
 * computeSmallScreenRect turns them into a rectangle in percent of the view, which applyMode hands
 * to the renderer, plus the same rectangle in pixels for subclasses. Frames pass through
 * RotatingRenderCallbacks, which rotate them, publish remote YUV frames to an observable and serve
 * one-shot remote capture requests as bitmaps.
 */
package com.torsano.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.torsano.res.AttrRes;
import com.torsano.capture.FrameConverter;
import com.torsano.util.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.webrtc.RendererCommon.ScalingType;
import org.webrtc.VideoRenderer;

public class WebrtcVideoView extends GLSurfaceView {
    private static final String TAG = WebrtcVideoView.class.getSimpleName() ;
    private AzarVideoGlRenderer renderer;
    private VideoRenderer.Callbacks localCallbacks;
    private VideoRenderer.Callbacks remoteCallbacks;

    /**
     * applyMode enables the remote renderer in a split mode only while this is true.
     */
    private boolean remoteVideoEnabled;
    /**
     * Set when a remote frame arrives and cleared when remote video is disabled.
     */
    private boolean remoteFrameReceived;

    public enum Mode{

       LOCAL_FULL_ONLY,
       REMOTE_FULL_LOCAL_SMALL,
        LOCAL_FULL_REMOTE_SMALL

    }

    private Mode mode = Mode.LOCAL_FULL_ONLY;
    public Mode getMode () {
        return mode;
    }
    /**
     * The layout is re-applied only on an actual change, so repeating the current mode costs
     * nothing.
     */
    public void setMode(WebrtcVideoView.Mode m){
        Logger.logDebug(TAG, "setMode() mode: "+m);
        if (mode !=m){
            mode =m;
            applyMode();
        }
    }

    private int smallScreenMarginLeft ;
    private int smallScreenMarginTop;
    private int smallScreenMarginRight;
    private int smallScreenMarginBottom;
    /**
     * Inset width and height are whole percentages of the view, not pixels.
     */
    private int screenWidthPercent;
    private int screenHeightPercent;
    /**
     * Passed to every createRenderer and setRendererLayout call for both streams.
     */
    private float frameScale;

    public WebrtcVideoView(Context context) {
        super(context);
        // These match the XML constructor's defaults: bottom-left inset, 10-pixel margins, 20%
        // size.
        smallScreenPosition = SmallScreenPosition.LEFT_BOTTOM;
            smallScreenMarginLeft        = 10;
            smallScreenMarginTop         = 10;
            smallScreenMarginRight       = 10;
            smallScreenMarginBottom      = 10;
            screenWidthPercent           = 20;
            screenHeightPercent          = 20;
            frameScale                   = 1;
        initRenderers();
    }

    public WebrtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray array = getContext().
                obtainStyledAttributes(attrs, AttrRes.Attrs.WebrtcVideoView);

        // The default index 1 maps to LEFT_BOTTOM through fromIndex; an index outside 0 to 3
        // throws.
        smallScreenPosition         = SmallScreenPosition.fromIndex(array.getInt(6, 1));
        smallScreenMarginLeft       = array.getDimensionPixelSize(3, 10);
        smallScreenMarginTop        = array.getDimensionPixelSize(5, 10);
        smallScreenMarginRight      = array.getDimensionPixelSize(4, 10);
        smallScreenMarginBottom     = array.getDimensionPixelSize(2, 10);
        // With base 100, getFraction turns a fraction attribute into a percentage, and the cast
        // drops any decimals; without the attribute the default 20 is returned.
        screenWidthPercent          = (int)array.getFraction(7, 100, 100, 20);
        screenHeightPercent         = (int)array.getFraction(1, 100, 100, 20);
        frameScale                  = array.getFraction(0, 1, 1, 1);

        // The TypedArray must be recycled only after every value is read.
        array.recycle();

        initRenderers();


    }

    private void initRenderers(){
        // The remote renderer starts disabled, so only local video shows until a split mode and
        // setRemoteVideoEnabled turn it on.
        renderer = new AzarVideoGlRenderer(this, null);
       try {
           final boolean mirror = false;
           remoteCallbacks = renderer.createRenderer(0, 0, 100, 100, ScalingType.SCALE_ASPECT_BALANCED,mirror,
                   frameScale);

           renderer.setRendererEnabled(remoteCallbacks, false);
           localCallbacks = renderer.createRenderer(0, 0, 100, 100, ScalingType.SCALE_ASPECT_BALANCED, true, frameScale);
        } catch (Exception e) {
           Logger.logError(TAG, "failed to create VideoRenderers");
            // Creation failure is rethrown unchecked, so the view cannot be built without both
            // renderers.
            throw new RuntimeException(e);
       }
    }


     public VideoRenderer createLocalRenderer(){
       // Every renderer made here wraps the same local callbacks, so all their frames are rotated
       // by 270 degrees and drawn into the one local slot.
       return new VideoRenderer(new RotatingRenderCallbacks (localCallbacks, 270));
    }

    public VideoRenderer createRemoteRenderer(){
        return new VideoRenderer(new RotatingRenderCallbacks (remoteCallbacks, 270));
    }

    /**
     * The inset rectangle is computed only when bounds change; that first layout also sets
     * layoutDone, which refreshLayout and applyMode depend on.
     */
    @Override protected void onLayout (boolean changed, int left, int top, int right, int bottom){
           Logger.logDebug(TAG, "onLayout");
          super.onLayout(changed, left, top, right, bottom);

           if (changed) {
               layoutDone = true;
               computeSmallScreenRect();
           }

       }

    public enum SmallScreenPosition {

        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM;

        /**
         * Indices follow declaration order; anything else throws IllegalArgumentException.
         */
        static SmallScreenPosition fromIndex(int index){
            final SmallScreenPosition position;

            switch (index){

                case 0 : position = LEFT_TOP    ; break;

                case 1 : position = LEFT_BOTTOM ; break;

                case 2 : position = RIGHT_TOP   ; break;

                case 3 : position = RIGHT_BOTTOM; break;

                default: throw new IllegalArgumentException();

            }

           return position;
        }

    }

    /**
     * position of the small screen
     */
     private SmallScreenPosition smallScreenPosition;

    public int getSmallScreenMarginBottom() { return smallScreenMarginBottom; }
    public int getSmallScreenMarginLeft() {    return smallScreenMarginLeft;}
    public int getSmallScreenMarginTop() {
        return smallScreenMarginTop;
    }

    public int getSmallScreenMarginRight() {
        return smallScreenMarginRight;
    }
    public int getSmallScreenWidthPercent() {
        return screenWidthPercent;
    }
   public int getSmallScreenHeightPercent() {
        return screenHeightPercent;
    }
    /**
     * Each setter stores its value and calls refreshLayout; before the first layout the value
     * waits for onLayout.
     */
    public void setSmallScreenMarginLeft(int smallScreenMarginLeft) {
        this.smallScreenMarginLeft = smallScreenMarginLeft;
        refreshLayout();
    }

    public void setSmallScreenMarginTop(int smallScreenMarginTop) {
        this.smallScreenMarginTop = smallScreenMarginTop;
        refreshLayout();
    }

    public void setSmallScreenMarginRight(int smallScreenMarginRight) {
        this.smallScreenMarginRight = smallScreenMarginRight;
        refreshLayout();
    }

    public void setSmallScreenMarginBottom(int smallScreenMarginBottom) {
        this.smallScreenMarginBottom = smallScreenMarginBottom;
        refreshLayout();
    }

    /*
     * small screen width in percent of the parent
     */
    public void setSmallScreenWidthPercent(int smallScreenWidthPercent) {
        this.screenWidthPercent = smallScreenWidthPercent;
        refreshLayout();
    }

    /**
     * small screen height in percent of the parent
     */
    public void setSmallScreenHeightPercent(int smallScreenHeightPercent) {
        this.screenHeightPercent = smallScreenHeightPercent;
        refreshLayout();
    }

    /**
     * small screen rectangle in percent of the view
     */
    private Rect smallScreenRectPercent;
    public Rect getSmallScreenRect(){
        return smallScreenRect;
    }
    private Rect smallScreenRect;

    private boolean layoutDone;

    /**
     * A repeat of the current value does nothing. Disabling calls removeRenderer for the remote
     * callbacks and resets remoteFrameReceived before applyMode re-evaluates which renderers are
     * enabled.
     */
    public void setRemoteVideoEnabled (boolean enable){
        Logger.logDebug(TAG, "setRemoteVideoEnabled() remoteVideoEnabled: "+enable);
        if (remoteVideoEnabled !=enable){
            remoteVideoEnabled = enable;
            if (!remoteVideoEnabled){renderer.removeRenderer(remoteCallbacks);
                remoteFrameReceived=false;}
            applyMode();
        }
    }

    public void setRemoteVideoBgClear (){
        // queueEvent runs the clear on the GL rendering thread, not on the caller's thread.
        queueEvent(()-> renderer.clearRenderer(remoteCallbacks));
    }


    private Executor captureExecutor = AsyncTask.THREAD_POOL_EXECUTOR;

    public Executor getCaptureExecutor() {
        return captureExecutor;
    }

    /**
     * Null is rejected because PixelsReadCallback calls execute on this executor without a check.
     */
    public void setCaptureExecutor(Executor e) {
        if (e == null) {
            throw new NullPointerException();
        }

        captureExecutor = e;
    }

    public interface FrameBitmapCallback {
        void onFrameBitmap (Bitmap bitmap);
    }

    /**
     * Each list holds one-shot requests: whoever serves them clears the list afterwards, and every
     * access locks the list itself.
     */
    private final List<FrameBitmapCallback> fullScreenCallbacks = new ArrayList<>();
    private final List<FrameBitmapCallback> remoteCaptureCallbacks = new ArrayList<>();

    private  AzarVideoGlRenderer.PixelsCallback fullScreenReadPixelsCallback = new PixelsReadCallback(fullScreenCallbacks, "FullScreenReadPixelsCallback");

    /**
     * The request is served by the next remote frame that RotatingRenderCallbacks handles.
     */
    public void addRemoteCaptureCallback (FrameBitmapCallback cb) {
        Logger.logDebug(TAG, "captureRemoteFrame()");
        synchronized (remoteCaptureCallbacks ) {
            remoteCaptureCallbacks.add(cb);
        }
    }

    private  AzarVideoGlRenderer.PixelsCallback remoteReadPixelsCallback = new PixelsReadCallback(remoteCaptureCallbacks, "RemoteFrameReadPixelsCallback");

      /**
       * Receives pixels read back from GL and, on the capture executor, turns them into one bitmap
       * per waiting callback.
       */
      private class PixelsReadCallback implements AzarVideoGlRenderer.PixelsCallback {

        private final List<FrameBitmapCallback> callbacks;

        private final String tag;

        private final Matrix flipMatrix;

        PixelsReadCallback (List<FrameBitmapCallback> _callbacks, String _tag){
            callbacks = _callbacks;
            tag = _tag;
            // Flips rows vertically, since GL reads pixels starting from the bottom row.
            flipMatrix = new Matrix();    flipMatrix.preScale(1.0f, -1.0f);
        }

        @Override public void onPixelsRead (int width, int height, ByteBuffer byteBuffer){

            // This task reads byteBuffer after onPixelsRead has returned, on the executor's
            // thread.
            captureExecutor.execute( ()-> {
                synchronized (  callbacks ) {
                    try {
                        Bitmap pixelsBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        // For ARGB_8888 the buffer must hold width*height*4 bytes, e.g. 1,228,800
                        // for 640x480.
                        pixelsBitmap.copyPixelsFromBuffer(byteBuffer);
                        for (FrameBitmapCallback b : callbacks) {
                            // Each callback gets its own flipped copy, so one receiver recycling
                            // its bitmap leaves the others' intact.
                            b.onFrameBitmap(Bitmap.createBitmap(pixelsBitmap, 0, 0, width, height, flipMatrix, false));
                        }
                    } catch (Exception e) {
                        Logger.logErrorWithThrowable(tag, "exception in pixelsRead Runnable: " ,e);
                    } catch (OutOfMemoryError e) {
                        Logger.logErrorWithThrowable(tag, "OutOfMemoryError in pixelsRead Runnable: " ,e);
                    }  finally {

                        // The list is cleared even after an exception or OutOfMemoryError, so a
                        // failed capture is not retried and callers must register again.
                        callbacks.clear();
                    }
                }                                                          });

        }

    }

    /**
     * After the first layout, the rectangle is recomputed and, in a split mode, pushed to the
     * renderer.
     */
    private void refreshLayout(){
      if (layoutDone){
          computeSmallScreenRect();
          if (mode !=Mode.LOCAL_FULL_ONLY){
              applyMode();
          }
      }
    }

    /**
     * Margins are converted to percent and rounded, the inset size is added, and the result is
     * clamped to 0..100, so the inset shrinks rather than leaving the view.
     */
    private void computeSmallScreenRect(){
        int left, top, right, bottom;
        final int w = getWidth();
        final int h = getHeight();

        switch (smallScreenPosition) {

            case LEFT_TOP:
                left   = Math.round((smallScreenMarginLeft * 100f)/w);
                top    = Math.round((smallScreenMarginTop  * 100f)/h);
                right  = Math.min(left + screenWidthPercent , 100);
                bottom = Math.min(top + screenHeightPercent, 100);
                break;
            case LEFT_BOTTOM:
                left   = Math.round((smallScreenMarginLeft * 100f)/w);
                // Example, 1000x2000 view, margins 10, size 20%: left = round(1000/1000) = 1,
                // bottom = round(199000/2000) = round(99.5) = 100, right = 21, top = 80.
                bottom = Math.round(((h - smallScreenMarginBottom) * 100f)/h);
                right  = Math.min(left + screenWidthPercent, 100);
                top    = Math.max(bottom - screenHeightPercent, 0);
                break;
            case RIGHT_TOP:
                right  = Math.round(((w - smallScreenMarginRight)* 100f)/w);
                top    = Math.round((smallScreenMarginTop  * 100f)/h);
                left   = Math.max(right - screenWidthPercent,0);
                bottom = Math.min(top + screenHeightPercent,100);
                break;
            case RIGHT_BOTTOM:
                right  = Math.round(((w - smallScreenMarginRight) * 100f)/w);
                bottom = Math.round(((h - smallScreenMarginBottom)* 100f)/h);
                left   = Math.max(right - screenWidthPercent,0);
                top    = Math.max(bottom - screenHeightPercent,0);
                break;

            default:  throw new IllegalStateException();

        }

        smallScreenRectPercent = new Rect(left, top, right, bottom);

        // Pixels come back from the rounded percentages, so the example gives (10, 1600, 210,
        // 2000) and the pixel margins can differ from the ones set.
        smallScreenRect = new Rect(
                Math.round(left  * w / 100f),
                Math.round(top   * h / 100f),
                Math.round(right * w / 100f),
                Math.round(bottom* h / 100f));

        // The hook runs on every recomputation, including those from setters after layout.
        onSmallScreenRectChanged();
        Logger.logDebug(TAG, "new smallScreenRectPercent: "+smallScreenRectPercent + ", smallScreenRect: "+smallScreenRect);
    }

    /**
     * Called once both rectangles are updated; the default does nothing.
     */
    protected void onSmallScreenRectChanged(){}

    /**
     * Only the layouts and enabled state change here; the remote renderer is shown in a split mode
     * only while remoteVideoEnabled is true.
     */
    private void applyMode(){

        switch (mode) {

            case LOCAL_FULL_ONLY:

                // The remote renderer is laid out full screen yet disabled, so only local video is
                // drawn.
                renderer.setRendererLayout(remoteCallbacks, 0, 0, 100, 100, ScalingType.SCALE_ASPECT_BALANCED,frameScale,
                        true,
                        0);

                renderer.setRendererEnabled(remoteCallbacks, false);

                renderer.setRendererLayout(localCallbacks, 0, 0, 100, 100, ScalingType.SCALE_ASPECT_BALANCED,frameScale,
                        true,
                        1);

                break;

            case LOCAL_FULL_REMOTE_SMALL:

                // The split modes read smallScreenRectPercent, which only computeSmallScreenRect
                // sets, so they need a finished layout; this check only logs.
                logIfNotLaidOut( "cannot change mode before layout!");

                renderer.setRendererLayout(localCallbacks, 0, 0, 100, 100, ScalingType.SCALE_ASPECT_BALANCED, frameScale,
                        true,
                        0);

                // The rectangle's width() and height() fill the last two of the four position
                // arguments, matching the 0, 0, 100, 100 used for full screen.
                renderer.setRendererLayout(remoteCallbacks, smallScreenRectPercent.left, smallScreenRectPercent.top,
                        smallScreenRectPercent.width(), smallScreenRectPercent.height(),
                        ScalingType.SCALE_ASPECT_BALANCED,
                        frameScale,
                        false,
                        1);

                renderer.setRendererEnabled(remoteCallbacks, remoteVideoEnabled);

                break;

            case REMOTE_FULL_LOCAL_SMALL:

                logIfNotLaidOut( "cannot change mode before layout!");

                renderer.setRendererLayout(remoteCallbacks, 0, 0, 100, 100, ScalingType.SCALE_ASPECT_BALANCED,frameScale,
                        false,
                        0);

                renderer.setRendererEnabled(remoteCallbacks, remoteVideoEnabled);

                renderer.setRendererLayout(localCallbacks, smallScreenRectPercent.left, smallScreenRectPercent.top,
                        smallScreenRectPercent.width(), smallScreenRectPercent.height(),
                        ScalingType.SCALE_ASPECT_BALANCED,
                        frameScale,
                        true,
                        1);

                break;

            default: break;

        }
    }

    private void logIfNotLaidOut (String txt){if (!layoutDone) {Logger.logError(TAG, txt);}}

    /**
     * Runs on the thread that delivers frames and converts the YUV frame straight to a bitmap;
     * each callback gets its own copy, and the list is cleared even on failure.
     */
    private void dispatchRemoteFrame (VideoRenderer.I420Frame frame){
        synchronized (remoteCaptureCallbacks) {
            try {
                   Bitmap pixelsBitmap = null;
                    pixelsBitmap = FrameConverter.toBitmap(frame);

                for (FrameBitmapCallback b : remoteCaptureCallbacks) {
                   b.onFrameBitmap(Bitmap.createBitmap(pixelsBitmap));
                }

            } catch (Exception e){
                Logger.logErrorWithThrowable(TAG, "exception in DelegateCallbacks remoteCapture Runnable: ", e);
            } catch (OutOfMemoryError e) {
                Logger.logErrorWithThrowable(TAG, "OutOfMemoryError in DelegateCallbacks remoteCapture: ", e);
            } finally {
                remoteCaptureCallbacks.clear();
            }
        }


    }
    /**
     * The renderer reads the remote pixels back and hands them to remoteReadPixelsCallback, which
     * serves the waiting requests.
     */
    private void readRemotePixels(){renderer.setPixelsCallback(remoteCallbacks, remoteReadPixelsCallback);}


    /**
     * Emits only remote YUV frames, synchronously on the thread that renders them.
     */
    public Observable<VideoRenderer.I420Frame> getFrameInfo(){return frameSubject;}
   private PublishSubject<VideoRenderer.I420Frame> frameSubject = PublishSubject.create();

    private class RotatingRenderCallbacks implements VideoRenderer.Callbacks {
        private final VideoRenderer.Callbacks delegate;
        private final int rotationDegrees;

        RotatingRenderCallbacks (VideoRenderer.Callbacks cb, int rotation){    delegate = cb;  rotationDegrees = rotation; }

         @Override public void renderFrame (VideoRenderer.I420Frame frame){

             // The rotation is added to the frame's own value, e.g. a frame at 90 degrees leaves
             // with 360.
             frame.rotationDegree += rotationDegrees;

             // Identity check: only wrappers around the remote callbacks run the capture and
             // publishing steps.
             if (delegate == remoteCallbacks){

                 remoteFrameReceived = true;

                 // YUV frames are converted directly; other frames are served by a GL readback
                 // through readRemotePixels.
                 if (!remoteCaptureCallbacks.isEmpty()) {
                     if (frame.yuvFrame){ dispatchRemoteFrame(frame);}
                     else {      readRemotePixels();                }
                 }
                  if (frame.yuvFrame) frameSubject.onNext(frame);
             }


            // The frame reaches the wrapped renderer after capture and publishing, carrying the
            // added rotation.
            delegate.renderFrame(frame);
        }
    }

}
