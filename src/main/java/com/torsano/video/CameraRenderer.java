/*
 * Draws camera frames from a SurfaceTexture through a scene manager into an offscreen render
 * target, reads the result back to CPU memory and hands it to the CameraCapturer as an external
 * preview frame. Each new camera frame triggers requestRender. onDrawFrame then latches the image,
 * takes the output size from the capturer on first use, lazily builds a VideoGlBuffer backend,
 * renders, reads the pixels and forwards them. onSurfaceCreated must run before any draw, because
 * it creates the camera texture and picks the readback format and byte size. The sceneRenderer
 * object doubles as the lock for scene state shared between the GL thread and the face-info
 * subscriber.
 */
package com.torsano.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.torsano.base.thread.MainThreadHandler;
import com.torsano.capture.CameraCapturer;
import com.torsano.util.ErrorReporter;
import com.torsano.util.Logger;
import com.torsano.util.TimedEntry;
import com.torsano.video.scene.FaceScene;
import com.torsano.video.scene.SceneManager;
import com.torsano.video.texture.TextureFilter;
import com.torsano.video.tracking.FaceInfo;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.BehaviorSubject;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.webrtc.YuvUtils;

public class CameraRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    private static final String TAG = CameraRenderer.class.getSimpleName();

    private final SceneManager sceneRenderer;
    private final AzarGLSurfaceView surfaceView;
    /**
     * Emits each scene the manager reports as visible, once per drawn frame; completed in
     * release().
     */
    private final PublishSubject<FaceScene> sceneSubject = PublishSubject.create();
    private final BehaviorSubject<Boolean> readyState = BehaviorSubject.createDefault(false);
    /**
     * Holds the latest face info; the constructor's subscription forwards each distinct value to
     * sceneRenderer.
     */
    private final BehaviorSubject<FaceInfo> cameraFrameSubject = BehaviorSubject.create();

    /**
     * These three are static, so every CameraRenderer instance shares them. rotationMatrix is a
     * fixed 90-degree turn about z, set in configureSurface. transformMatrix is refilled from the
     * SurfaceTexture on each latch. orientationMatrix stays identity.
     */
    private static float[] rotationMatrix = new float[16];
    private static float[] transformMatrix = new float[16];
    private static float[] orientationMatrix = new float[16];

    private CameraCapturer capturer = null;
    private CameraTexture cameraTexture;
    private SurfaceTexture surfaceTexture;
    private VideoGlBuffer renderTarget;
    /**
     * Offscreen copies of the camera frame, textureCount slots, created lazily by prepareTexture.
     */
    private GlTextureFbo[] textures;

    private FaceInfo currentFrame;

    /**
     * Zero until a draw reads the capture size from the capturer; while either value is zero or
     * less, that lookup runs again on the next draw.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Readback format, type, FOURCC and bytes per pixel, all chosen in onSurfaceCreated; the
     * format, type and byte size also size every render target and cache texture.
     */
    private int implFormat;
    private int implReadType;
    private int outputFourcc;
    private int bytesPerPixel;

    /**
     * With one slot, each advance gives (0 + 1) % 1 = 0, so the cache always reuses slot 0.
     */
    private final int textureCount = 1;
    private final boolean preserveContext = true;

    /**
     * Becomes true after the first successful cache pass; from then on the scene input is the
     * cached 2D texture instead of the external camera texture.
     */
    private boolean useCachedFrame = false;

    private int currentTextureIndex = 0;
    /**
     * Bitmask made by ORing getTextureId() of each render target that failed; passed to
     * VideoGlBuffer.create on the next attempt.
     */
    private int usedBackends;

    /**
     * Set by onFrameAvailable and cleared only by release(); onDrawFrame returns early until the
     * first frame has arrived.
     */
    private boolean frameAvailable = false;
    /**
     * Set when the surface is destroyed and cleared by the view's resume listener; onDrawFrame
     * does nothing while it is true.
     */
    private boolean paused = false;

    private boolean showPreview = true;

    /**
     * Samples an ordinary sampler2D texture. The vertex stage maps clip coordinates in -1..1 to
     * texture coordinates in 0..1 before applying uTransformM: with identity matrices, corner
     * (-1,-1) becomes (0,0) and (1,1) stays (1,1).
     */
    private TextureFilter originalShader = new TextureFilter(this.context, "original",
            "precision mediump float;\n" +
                    "uniform mat4 uTransformM;\n" +
                    "uniform mat4 uOrientationM;\n" +
                    "attribute vec2 aPosition;\n" +
                    "\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "\n" +
                    "void main(){\n" +
                    "\tgl_Position = vec4(aPosition, 0.0, 1.0);\n" +
                    "\tvTextureCoord = (uTransformM * ((uOrientationM * gl_Position + 1.0)*0.5)).xy;\n" +
                    "}\n" +
                    "\n",
            "precision mediump float;\n" +
                    "uniform sampler2D sTexture;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "\n" +
                    "void main(){\n" +
                    "\tgl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n" +
                    "\n");
    /**
     * Uses the same vertex stage but samples a samplerExternalOES, which the SurfaceTexture-backed
     * camera texture requires; used to copy the camera frame into the cache.
     */
    private TextureFilter filterShader = new TextureFilter(this.context, "original",
            "precision mediump float;\n" +
                    "uniform mat4 uTransformM;\n" +
                    "uniform mat4 uOrientationM;\n" +
                    "attribute vec2 aPosition;\n" +
                    "\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "\n" +
                    "void main(){\n" +
                    "\tgl_Position = vec4(aPosition, 0.0, 1.0);\n" +
                    "\tvTextureCoord = (uTransformM * ((uOrientationM * gl_Position + 1.0)*0.5)).xy;\n" +
                    "}\n" +
                    "\n",
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "\n" +
                    "uniform samplerExternalOES sTexture;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "\n" +
                    "void main(){\n" +
                    "\tgl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n" +
                    "\n");
    private Context context;
    /**
     * Pixel layout tags reported to the capturer, one for each readback format chosen in
     * onSurfaceCreated.
     */
    private static final int FOURCC_ABGR = YuvUtils.getFOURCC('A', 'B', 'G', 'R');
    private static final int FOURCC_RAW = YuvUtils.getFOURCC('r', 'a', 'w', ' ');
    private static final int FOURCC_RGBP = YuvUtils.getFOURCC('R', 'G', 'B', 'P');
    private TimedEntry renderTimer = new TimedEntry(TAG, "GL Rendering", 50);
    private TimedEntry drawTimer = new TimedEntry(TAG, "GL Frame Drawing", 50);

    /**
     * Configures the view before any GL callback can run and subscribes to face updates. Each
     * render call is made under the sceneRenderer lock, because onDrawFrame uses the same manager
     * on the GL thread.
     */
    public CameraRenderer(Context context, AzarGLSurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;

        this.usedBackends = 0;

        sceneRenderer = new SceneManager(context, surfaceView);

        configureSurface();

        // distinctUntilChanged drops a face value equal to the previous one, so an unchanged face
        // does not re-render the scene.
        cameraFrameSubject.distinctUntilChanged().subscribe(face -> {
            synchronized (sceneRenderer) {
                this.currentFrame = face;
                sceneRenderer.render(face);
            }

            if (face != null) {
                readyState.onNext(false);
            }
        });
    }

    /**
     * Works in either order with onSurfaceCreated. If the SurfaceTexture already exists it is
     * handed over here; otherwise onSurfaceCreated passes it on once it is created.
     */
    public void setCapturer(CameraCapturer capturer) {
        Logger.logDebug(TAG, "setCapturer");
        if (surfaceTexture != null) {
            capturer.setSurfaceTexture(surfaceTexture);
        }
        this.capturer = capturer;
    }

    private void configureSurface() {
        // Request an OpenGL ES 2.0 context.
        surfaceView.setEGLContextClientVersion(2);

        // Asks the view to keep its EGL context across pause, so GL objects created in
        // onSurfaceCreated can outlive a pause.
        surfaceView.setPreserveEGLContextOnPause(preserveContext);

        surfaceView.setOnResumeListener(() -> paused = false);
        // On surface loss, drawing stops at once and GL cleanup is queued to the GL thread. The
        // destroy notification is posted back to the main thread only after that cleanup has run.
        surfaceView.setOnSurfaceDestroyedListener(holder -> {
            paused = true;
            surfaceView.queueEvent(() -> {
                EGL10 egl10 = surfaceView.getEGL();
                // GL calls are made only when the GL thread still has a current context. Dropping
                // renderTarget makes the next draw build a fresh one.
                if (egl10 != null && egl10.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                    if (renderTarget != null) {
                        renderTarget.unbindFrame();
                        renderTarget = null;
                    }
                }
                MainThreadHandler.getInstance().post(() -> surfaceView.notifySurfaceDestroyed(holder));
            });

        });
        surfaceView.setRenderer(this);
        // Frames are drawn only on requestRender(), which onFrameAvailable issues for each new
        // camera frame.
        surfaceView.setRenderMode(AzarGLSurfaceView.RENDERMODE_WHEN_DIRTY);

        Matrix.setIdentityM(orientationMatrix, 0);
        Matrix.setRotateM(rotationMatrix, 0, 90, 0, 0, 1);
    }

    /**
     * Takes the sceneRenderer lock so the update cannot interleave with a draw on the GL thread.
     */
    public void clearScene() {
        synchronized (sceneRenderer) {
            sceneRenderer.updateScene();
        }
    }

    /**
     * Shares the instance lock with onDrawFrame, so the flag is never set in the middle of a draw.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
        surfaceView.requestRender();
    }

    /**
     * Creates the external camera texture and its SurfaceTexture in the new context, then chooses
     * how pixels will be read back.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        Logger.logDebug(TAG, "onSurfaceCreated");
        cameraTexture = new CameraTexture();
        cameraTexture.prepare();

        Logger.logInfo(TAG, "camera txture textureId: " + cameraTexture.getTextureId());

        // can only be created once cameraTexture.prepare has run
        surfaceTexture = new SurfaceTexture(cameraTexture.getTextureId());

        // get notified when the camera delivers a new frame
        surfaceTexture.setOnFrameAvailableListener(this);

        if (capturer != null) {
            capturer.setSurfaceTexture(this.surfaceTexture);
        }

        String extensions;
        {
            String versionString = GLES20.glGetString(GLES20.GL_VERSION);
            String vendorString = GLES20.glGetString(GLES20.GL_VENDOR);
            String rendererString = GLES20.glGetString(GLES20.GL_RENDERER);
            extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);

            Logger.logVerbose(TAG, "GL_VERSION = " + versionString);
            Logger.logVerbose(TAG, "GL_VENDOR = " + vendorString);
            Logger.logVerbose(TAG, "GL_RENDERER = " + rendererString);
            Logger.logVerbose(TAG, "GL_EXTENSIONS = " + extensions);
        }
        // Asks the driver for its preferred glReadPixels format and type. For example, RGB with
        // UNSIGNED_SHORT_5_6_5 gives 2 bytes per pixel, so a 640x360 frame reads back as 460,800
        // bytes.
        int[] values = new int[2];
        GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_FORMAT, values, 0);
        GLES20.glGetIntegerv(GLES20.GL_IMPLEMENTATION_COLOR_READ_TYPE, values, 1);

        implFormat = values[0];
        implReadType = values[1];
        if (implFormat == GLES20.GL_RGBA && implReadType == GLES20.GL_UNSIGNED_BYTE) {
            bytesPerPixel = 4;
            outputFourcc = FOURCC_ABGR;
            Logger.logInfo(TAG, "implementation color format is RGBA");
        } else if (implFormat == GLES20.GL_RGB && implReadType == GLES20.GL_UNSIGNED_BYTE) {
            bytesPerPixel = 3;
            outputFourcc = FOURCC_RAW;
            Logger.logInfo(TAG, "implementation color format is RGB8");
        } else if (implFormat == GLES20.GL_RGB && implReadType == GLES20.GL_UNSIGNED_SHORT_5_6_5) {
            bytesPerPixel = 2;
            outputFourcc = FOURCC_RGBP;
            Logger.logInfo(TAG, "implementation color format is RGB565");
        } else {
            implFormat = GLES20.GL_RGBA;
            implReadType = GLES20.GL_UNSIGNED_BYTE;
            bytesPerPixel = 4;
            outputFourcc = FOURCC_ABGR;
            Logger.logInfo(TAG, "implementation color format is unsupported. Using RGBA instead.");
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl10, int width, int height) {
    }

    /**
     * Per frame, the steps run in this order: latch the camera image, size the output once, ensure
     * a render target exists, render the scenes into it, read the pixels back and send them to the
     * capturer, then cache the camera frame. Any exception is logged and that frame is dropped.
     */
    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (paused) {
            return;
        }
        try {
            if (!frameAvailable) {
                return;
            }
            // Must run before sizing and rendering so transformMatrix matches the latched image.
            // If it fails, it turns off the capturer's external preview, which makes the
            // isExternalPreviewEnabled check below return.
            updateCameraTexture();

            // Runs on the first draw and again on later draws until the capturer reports a
            // positive size.
            if (frameWidth <= 0 || frameHeight <= 0) {
                frameWidth = capturer.getCaptureWidth();
                frameHeight = capturer.getCaptureHeight();
                if (frameWidth <= 0 || frameHeight <= 0) {
                    return;
                }

                synchronized (sceneRenderer) {
                    // The scene manager is resized to the full capture size, before the 720p
                    // reduction below.
                    sceneRenderer.resize(frameWidth, frameHeight);
                }

                // Only exactly 1280x720 is reduced. The halved size then drives the viewport, the
                // render target, the cache texture and the size sent to the capturer.
                if (frameWidth == 1280 && frameHeight == 720) {
                    // 720p capture is rendered at 640x360
                    frameWidth = 640;
                    frameHeight = 360;
                }

                GLES20.glViewport(0, 0, frameWidth, frameHeight);
            }
            // No render-target or readback work is done while the capturer has external preview
            // turned off.
            if (!capturer.isExternalPreviewEnabled()) {
                return;
            }

            // lazily create the render target, skipping backends that failed before
            if (renderTarget == null) {
                // If the new target cannot set up its GL objects, its getTextureId value is ORed
                // into usedBackends and its partial objects are deleted. The next frame retries
                // with the updated mask.
                renderTarget = VideoGlBuffer.create(usedBackends, frameWidth, frameHeight, implFormat, implReadType, bytesPerPixel, false);
                if (!renderTarget.isFrameReady()) {
                    usedBackends |= renderTarget.getTextureId();
                    renderTarget.unbindFrame();
                    renderTarget = null;
                    return;
                }
            }

            // This finally restores the default framebuffer on every exit below, including the
            // early returns.
            try {
                // bind the render target and clear it
                renderTarget.release();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                // render the camera frame and the scenes on top
                synchronized (sceneRenderer) {

                    // After caching has succeeded once, the cache FBO's getWidth() supplies its
                    // texture id, passed as a non-external texture. Before that, the external
                    // camera texture is used directly.
                    if (useCachedFrame) {
                        int textureId = textures[currentTextureIndex].getWidth();
                        sceneRenderer.setInputTexture(textureId, false, transformMatrix, rotationMatrix);
                    } else {
                        sceneRenderer.setInputTexture(cameraTexture.getTextureId(), true, transformMatrix, rotationMatrix);
                    }

                    for (FaceScene scene : sceneRenderer.getVisibleScenes()) {
                        this.sceneSubject.onNext(scene);
                    }

                    // Draws the input and the scenes with the 2D shader; showPreview is passed
                    // through unchanged.
                    sceneRenderer.renderSource(this.originalShader, this.showPreview);
                }

                // A GL error anywhere in the scene pass discards the render target. The next frame
                // rebuilds it from scratch with the same usedBackends mask.
                int err = GLES20.glGetError();
                if (err != GLES20.GL_NO_ERROR) {
                    renderTarget.unbindFrame();
                    renderTarget = null;
                    ErrorReporter.reportSampled("CameraRender. GL operation failed.", 100);
                    return;
                }

                // read back the rendered frame
                ByteBuffer buff = renderTarget.readPixels();
                // For the PBO target, the first read after setup returns null while isAvailable()
                // is still false, so only onUnbind runs and the second frame returns data.
                if (buff == null) {
                    // no pixels this frame; give up on this backend once it reports failure
                    if (!renderTarget.isAvailable()) {
                        renderTarget.onUnbind();
                    } else {
                        usedBackends |= renderTarget.getTextureId();
                        renderTarget.unbindFrame();
                        renderTarget = null;
                    }
                    return;
                }

                try {
                    // send image to capturer
                    sendToCapturer(buff, this.outputFourcc);
                } finally {
                    // Runs even if sending throws. bindFrame ends any mapping of the buffer just
                    // sent, then onUnbind moves the target on to its next buffer.
                    renderTarget.bindFrame();
                    renderTarget.onUnbind();
                }

                // cache the camera frame into an offscreen texture
                if (prepareTexture(currentTextureIndex)) {
                    // prepareTexture leaves the cache FBO bound, so filterShader draws the camera
                    // texture into it with identity matrices. With textureCount 1 the index
                    // returns to 0, so the first success sets useCachedFrame.
                    currentTextureIndex = (currentTextureIndex + 1) % textureCount;
                    filterShader.draw(cameraTexture.getTextureId(), true, orientationMatrix, orientationMatrix);
                    useCachedFrame = useCachedFrame | (currentTextureIndex == 0);
                }
            } finally {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        } catch (Exception ex) {
            // Exceptions thrown anywhere in the frame are logged here instead of propagating to
            // the view's GL thread.
            Logger.logErrorWithThrowable(TAG, "onDrawFrame exception: ", ex);
        }
    }

    /**
     * Makes sure slot index holds an initialized GlTextureFbo and binds its framebuffer. The FBO
     * is built at the current frame size with the same format, type and bytes per pixel as the
     * readback. Returns false when the FBO cannot be set up, in which case nothing is cached.
     */
    private boolean prepareTexture(int index) {
        if (textures == null) {
            textures = new GlTextureFbo[textureCount];
        }

        if (index > textureCount) {
            return false;
        }

        if (textures[index] == null) {
            GlTextureFbo texture = new GlTextureFbo(frameWidth, frameHeight, implFormat, implReadType, bytesPerPixel, false);
            if (!texture.isFrameReady()) {
                texture.unbindFrame();
                return false;
            }
            textures[index] = texture;
        }
        textures[index].release();

        return true;
    }

    /**
     * Latches the newest camera image into the external texture and copies its texture transform
     * into the shared transformMatrix.
     */
    private void updateCameraTexture() {
        // Update the surface
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
        } catch (RuntimeException e) {
            Logger.logWarning(TAG, "failed to updateTexImage()");
            this.capturer.setExternalPreviewEnabled(false);
        }
    }

    /**
     * Forwards the read-back buffer with the possibly reduced frame size and the chosen FOURCC.
     * Skipped when no capturer is set or the width is not yet known.
     */
    private void sendToCapturer(ByteBuffer buff, int outputFourcc) {
        if (this.capturer == null) {
            return;
        }
        if (frameWidth > 0) {
            this.capturer.onExternalPreviewFrame(buff, frameWidth, frameHeight, 0, outputFourcc);
        }
    }

    /**
     * Releases rendering resources
     */
    public void release() {
        // Clearing frameAvailable makes any later draw return early; completing the three subjects
        // lets their subscribers finish.
        frameAvailable = false;
        sceneSubject.onComplete();
        readyState.onComplete();
        cameraFrameSubject.onComplete();

        // view stays null unless the calling thread has a current EGL context; it is then passed
        // to the scene manager and the shader for their cleanup.
        AzarGLSurfaceView view = null;
        EGL10 egl10 = surfaceView.getEGL();
        if( egl10 != null && egl10.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT ) {
            view = surfaceView;
        }

        synchronized (sceneRenderer) {
            sceneRenderer.release(view);
        }

        originalShader.releaseOnGlThread(view);

        if (surfaceTexture != null) {
            surfaceTexture.release();
        }

        // Deletes the GL objects of each cached-frame FBO that was created.
        if (textures != null) {
            for (GlTextureFbo texture : textures) {
                if (texture != null) {
                    texture.unbindFrame();
                }
            }
        }
    }
}
