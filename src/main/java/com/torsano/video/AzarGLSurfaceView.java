package com.torsano.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * The camera preview surface (layout view dummyGlSurfaceView). On top of GLSurfaceView it reports
 * resumes, and it lets its renderer clean up on the GL thread before the surface goes away: while
 * an OnSurfaceDestroyedListener is set, the destruction is handed to the listener, which must call
 * notifySurfaceDestroyed(holder) once its cleanup has run.
 */
public class AzarGLSurfaceView extends GLSurfaceView {

    public interface OnSurfaceDestroyedListener {
        void onSurfaceDestroyed(SurfaceHolder holder);
    }

    private Runnable onResumeListener;
    private OnSurfaceDestroyedListener onSurfaceDestroyedListener;

    public AzarGLSurfaceView(Context context) {
        super(context);
    }

    public AzarGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResumeListener(Runnable listener) {
        onResumeListener = listener;
    }

    public void setOnSurfaceDestroyedListener(OnSurfaceDestroyedListener listener) {
        onSurfaceDestroyedListener = listener;
    }

    /**
     * The EGL entry point; callers check eglGetCurrentContext() to know whether a GL context is
     * current on their thread. Null where the platform's EGL library can't be loaded (as in a JVM
     * test); callers then take it, as they do for a null, that no context is current.
     */
    public EGL10 getEGL() {
        try {
            return (EGL10) EGLContext.getEGL();
        } catch (LinkageError noEgl) {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Runnable listener = onResumeListener;
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        final OnSurfaceDestroyedListener listener = onSurfaceDestroyedListener;
        if (listener != null) {
            listener.onSurfaceDestroyed(holder);
        } else {
            super.surfaceDestroyed(holder);
        }
    }

    /**
     * Completes a destruction handed to the OnSurfaceDestroyedListener.
     */
    public void notifySurfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }
}
