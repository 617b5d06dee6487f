/*
 * Drives an Android camera for a WebRTC capture pipeline. It opens the selected camera, picks a
 * preview size and frame-rate range, and hands each frame to the CapturerObserver, to an optional
 * external listener, or to both. Public calls such as startCapture, switchCamera,
 * changeCaptureFormat, setSurfaceTexture and stopCapture only post work to the thread of the
 * SurfaceTextureHelper's Handler, and the *OnCameraThread methods do the camera work there.
 * initialize must run first, and the started flag gates every post. Byte-array preview frames
 * cycle through three callback buffers tracked in bufferMap, while texture frames arrive through
 * onTextureFrameAvailable.
 */
package com.torsano.capture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.WindowManager;

import com.torsano.ApiManager;
import com.torsano.util.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

/**
 * Acts as the camera's byte-buffer preview callback, as a WebRTC CameraVideoCapturer, and as the
 * listener for texture frames from the SurfaceTextureHelper.
 */
public class CameraCapturer implements Camera.PreviewCallback, CameraVideoCapturer, SurfaceTextureHelper.OnTextureFrameAvailableListener {

    private static final String TAG = CameraCapturer.class.getSimpleName();

    /**
     * Receives each byte-buffer preview frame with its frameSize length, its size, its rotation
     * and its capture time in nanoseconds; it must pass the buffer back through returnFrameBuffer
     * before the camera can fill it again.
     */
    public interface ExternalFrameListener {
        void onFrame(ByteBuffer frame, int length, int width, int height, int rotationDegrees, long timeStamp);
    }

    /**
     * Told once of the preview size that startPreviewOnCameraThread actually applies, which can
     * differ from the requested size.
     */
    public interface CaptureSizeListener {
        void onSizeChanged(int width, int height);
    }

    /**
     * Last format applied to the camera, or null when no preview is configured;
     * startPreviewOnCameraThread compares against it to skip re-applying an unchanged format.
     */
    private CameraEnumerationAndroid.CaptureFormat captureFormat;
    // Initialized on initialize
    // -------------------------
    private volatile Handler cameraHandler;
    /**
     * Read for display rotation; together with a non-null frameObserver it marks the capturer as
     * initialized.
     */
    private Context appContext;
    private VideoCapturer.CapturerObserver frameObserver = null;
    /**
     * Source of the camera thread's Handler; if it is null, startCapture fails at once.
     */
    private SurfaceTextureHelper surfaceTextureHelper;

    // Initialized when camera opens
    private Camera camera;
    /**
     * Facing and sensor orientation of the open camera, read by the orientation math and by the
     * switch callback.
     */
    private Camera.CameraInfo cameraInfo;
    // Initialized on startCapture
    private int captureWidth;
    private int captureHeight;
    private int captureFramerate;
    /**
     * Index of the camera to open; switching advances it modulo the camera count under cameraLock.
     */
    private int cameraIndex;
    // --------------------------------------------------------------------------------------------
    // Synchronization locks
    private final AtomicBoolean started = new AtomicBoolean();
    // Lock for |cameraIndex| while the camera is opened or switched.
    private final Object cameraLock = new Object();
    // Lock for |switchPending|.
    private final Object switchLock = new Object();
    // Lock for callback-related members.
    private final Object listenerLock = new Object();

    /**
     * Reset on every camera open, so onFirstFrameAvailable fires once per open rather than once
     * per capturer.
     */
    private boolean firstFrameReceived;
    /**
     * When true, camera byte frames are no longer forwarded to frameObserver, and
     * onExternalPreviewFrame forwards frames instead.
     */
    private boolean externalPreviewEnabled = false;
    // Fallback preview size.
    private final int defaultWidth = 640;
    private final int defaultHeight = 480;
    /**
     * True from an accepted switchCamera request until its camera-thread task finishes, so only
     * one switch is queued at a time.
     */
    private volatile boolean switchPending;
    /**
     * Preview target. Capture waits for it before opening the camera, and it can be set only once.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Recomputed whenever a new format is applied; onPreviewFrame derives both frame rotations
     * from it.
     */
    private int displayOrientation;
    // Maps from buffers received from camera to byte buffers made from them.
    private final Map<byte[], ByteBuffer> bufferMap = new IdentityHashMap<>();
    // Failed camera open attempts since the last startCapture.
    private int openRetryCount;
    private ExternalFrameListener externalFrameListener;
    /**
     * May be null; every use below checks for null first.
     */
    private final CameraVideoCapturer.CameraEventsHandler eventsHandler;
    /**
     * Error code 100 is reported as a dead camera server, code 2 goes to onCameraDisconnected, and
     * any other code goes to onCameraError with the code in the message.
     */
    private final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int errorCode, Camera camera) {
            String errorMessage;
            if (errorCode == 100) {
                errorMessage = "Camera server died!";
            } else {
                errorMessage = "Camera error: " + errorCode;
            }
            Logger.logError(TAG, errorMessage);
            if (CameraCapturer.this.eventsHandler != null) {
                if (errorCode == 2) {
                    CameraCapturer.this.eventsHandler.onCameraDisconnected();
                } else {
                    CameraCapturer.this.eventsHandler.onCameraError(errorMessage);
                }
            }
        }
    };
    /**
     * Held weakly so the capturer does not keep the listener alive; set to null after the first
     * notification.
     */
    private WeakReference<CaptureSizeListener> sizeListener;


    /**
     * Returns null instead of throwing when the constructor fails. That covers a device without
     * cameras and an unknown name, since getCameraIndex throws an IllegalArgumentException, which
     * is a RuntimeException.
     */
    public static CameraCapturer create(String cameraName, final CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        try {
            return new CameraCapturer(cameraName, eventsHandler);
        } catch (RuntimeException e) {
            Logger.logErrorWithThrowable(TAG, "Couldn't create camera.", e);
            return null;
        }
    }

    /**
     * A null or empty name selects index 0. Any other name must match getCameraName's output
     * exactly, for example "Camera 1, Facing front, Orientation 270".
     */
    private CameraCapturer(String cameraName, final CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (Camera.getNumberOfCameras() == 0) {
            throw new RuntimeException("No cameras available");
        } else if (cameraName != null && !cameraName.equals("")) {
            this.cameraIndex = getCameraIndex(cameraName);
        } else {
            this.cameraIndex = 0;
        }

        this.eventsHandler = eventsHandler;
        Logger.logDebug(TAG, "VideoCapturerAzar created");
    }

    /**
     * Dumps the camera thread's current stack; stopCapture calls it on timeout to show where that
     * thread is blocked.
     */
    public void logThreadStack() {
        Thread thread = this.cameraHandler == null ? null : this.cameraHandler.getLooper().getThread();
        if (thread != null) {
            StackTraceElement[] stackTraces = thread.getStackTrace();
            if (stackTraces.length > 0) {
                Logger.logDebug(TAG, "VideoCapturerAzar stacks trace:");
                for (StackTraceElement stackTrace : stackTraces) {
                    Logger.logDebug(TAG, stackTrace.toString());
                }
            }
        }
    }

    /**
     * Rejects the request when fewer than two cameras exist or a switch is already pending;
     * otherwise it marks the switch pending under switchLock and posts the work.
     */
    public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler switchEventsHandler) {
        if (Camera.getNumberOfCameras() < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
        } else {
            synchronized (this.switchLock) {
                if (this.switchPending) {
                    Logger.logWarning(TAG, "Ignoring camera switch request.");
                    if (switchEventsHandler != null) {
                        switchEventsHandler.onCameraSwitchError("Pending camera switch already in progress.");
                    }

                    return;
                }

                this.switchPending = true;
            }

            // The task clears switchPending only after switchCameraOnCameraThread returns, then
            // reports whether the newly opened camera faces the front.
            boolean success = this.postToCameraThread(() -> {
                this.switchCameraOnCameraThread();
                synchronized (this.switchLock) {
                    this.switchPending = false;
                }

                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchDone(this.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
                }

            });
            if (!success && switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("Camera is stopped.");
            }

        }
    }

    /**
     * Re-applies preview settings on the camera thread; when capture is not started, nothing is
     * posted and the call has no effect.
     */
    public void changeCaptureFormat(int width, int height, int framerate) {
        this.postToCameraThread(() -> {
            this.startPreviewOnCameraThread(width, height, framerate);
        });
    }

    /**
     * Throws only when a handler exists and the caller is on another thread; without a handler it
     * just logs and lets the caller continue.
     */
    private void checkCameraThread() {
        if (this.cameraHandler == null) {
            Logger.logError(TAG, "Camera is not initialized - can't check thread.");
        } else if (Thread.currentThread() != this.cameraHandler.getLooper().getThread()) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    private boolean postToCameraThread(Runnable runnable) {
        return this.postDelayedToCameraThread(0, runnable);
    }

    /**
     * Each task is tagged with this object as its token, so stopCaptureOnCameraThread can drop
     * every queued task, open retries included, with one removeCallbacksAndMessages call. Returns
     * false when there is no handler, capture is not started, or the Handler refuses the post.
     */
    private boolean postDelayedToCameraThread(final int delayMs, final Runnable runnable) {
        return this.cameraHandler != null && this.started.get() && this.cameraHandler.postAtTime(runnable, CameraCapturer.this, SystemClock.uptimeMillis() + delayMs);
    }

    /**
     * Only logs; it releases nothing.
     */
    public void dispose() {
        Logger.logDebug(TAG, "dispose");
    }

    private boolean isInitialized() {
        return this.appContext != null && this.frameObserver != null;
    }

    /**
     * Can succeed only once. A null surfaceTextureHelper is accepted but leaves cameraHandler
     * null, so later posts fail.
     */
    public void initialize(final SurfaceTextureHelper surfaceTextureHelper, final Context applicationContext, final VideoCapturer.CapturerObserver capturerObserver) {
        Logger.logDebug(TAG, "initialize");
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext not set.");
        } else if (capturerObserver == null) {
            throw new IllegalArgumentException("frameObserver not set.");
        } else if (this.isInitialized()) {
            throw new IllegalStateException("Already initialized");
        } else {
            this.appContext = applicationContext;
            this.frameObserver = capturerObserver;
            this.surfaceTextureHelper = surfaceTextureHelper;
            this.cameraHandler = surfaceTextureHelper == null ? null : surfaceTextureHelper.getHandler();
        }
    }

    /**
     * The listener is notified the first time startPreviewOnCameraThread applies a new format.
     */
    public void startCaptureWithListener(int width, int height, int framerate, CaptureSizeListener listener) {
        this.sizeListener = new WeakReference<>(listener);
        startCapture(width, height, framerate);
    }

    public void startCapture(final int width, final int height, final int framerate) {
        Logger.logDebug(TAG, "startCapture requested: " + width + "x" + height + "@" + framerate);
        if (!this.isInitialized()) {
            throw new IllegalStateException("startCapture called in uninitialized state");
        } else if (this.surfaceTextureHelper == null) {
            this.frameObserver.onCapturerStarted(false);
            if (this.eventsHandler != null) {
                this.eventsHandler.onCameraError("No SurfaceTexture created.");
            }

        } else if (this.started.getAndSet(true)) {
            Logger.logError(TAG, "Camera has already been started.");
        } else {
            // Resets the retry count for a fresh open. Without a SurfaceTexture it only stores the
            // request, and setSurfaceTexture opens the camera later.
            boolean didPost = this.postToCameraThread(() -> {
                this.openRetryCount = 0;
                if (this.surfaceTexture != null) {
                    this.startCaptureOnCameraThread(width, height, framerate);
                } else {
                    this.captureWidth = width;
                    this.captureHeight = height;
                    this.captureFramerate = framerate;
                }

            });
            // When the post fails, the caller is told capture did not start, and started is
            // cleared so a later attempt is possible.
            if (!didPost) {
                this.frameObserver.onCapturerStarted(false);
                if (this.eventsHandler != null) {
                    this.eventsHandler.onCameraError("Could not post task to camera thread.");
                }

                this.started.set(false);
            }
        }
    }

    /**
     * Opens the camera and starts the preview, reporting the result through onCapturerStarted. A
     * failed open is retried after 500 ms: the first two failures bring the count to 1 and 2 and
     * schedule retries, and the third failure is rethrown to the outer catch, so there are three
     * attempts in all.
     */
    private void startCaptureOnCameraThread(final int width, final int height, final int framerate) {
        this.checkCameraThread();
        if (!this.started.get()) {
            Logger.logError(TAG, "startCaptureOnCameraThread: Camera is stopped");
        } else if (this.camera != null) {
            Logger.logError(TAG, "startCaptureOnCameraThread: Camera has already been started.");
        } else {
            this.firstFrameReceived = false;

            try {
                try {
                    // Held while reading cameraIndex and opening, so the index cannot change
                    // halfway through an open.
                    synchronized (this.cameraLock) {
                        Logger.logDebug(TAG, "Opening camera " + this.cameraIndex);
                        if (this.eventsHandler != null) {
                            this.eventsHandler.onCameraOpening(getCameraName(this.cameraIndex));
                        }

                        this.camera = Camera.open(this.cameraIndex);
                        this.cameraInfo = new Camera.CameraInfo();
                        Camera.getCameraInfo(this.cameraIndex, this.cameraInfo);
                    }
                } catch (RuntimeException e) {
                    ++this.openRetryCount;
                    if (this.openRetryCount >= 3) {
                        throw e;
                    }

                    Logger.logErrorWithThrowable(TAG, "Camera.open failed, retrying", e);
                    // The retry is posted with the same token, so a stop cancels it; returning
                    // here defers any success or failure report to the retried attempt.
                    this.postDelayedToCameraThread(500, () -> {
                        this.startCaptureOnCameraThread(width, height, framerate);
                    });
                    return;
                }

                // Without a texture the camera opens unattached, and setSurfaceTexture attaches
                // one later if the camera is still open.
                if (this.surfaceTexture != null) {
                    this.camera.setPreviewTexture(this.surfaceTexture);
                }

                Logger.logDebug(TAG, "Camera orientation: " + this.cameraInfo.orientation + " .Device orientation: " + this.getDeviceRotation());
                this.camera.setErrorCallback(this.errorCallback);
                this.startPreviewOnCameraThread(width, height, framerate);
                // Success is reported only after startPreviewOnCameraThread returns without an
                // exception.
                this.frameObserver.onCapturerStarted(true);

            } catch (IOException | RuntimeException e) {
                Logger.logErrorWithThrowable(TAG, "startCapture failed", e);
                this.stopCaptureOnCameraThread(true);
                this.frameObserver.onCapturerStarted(false);
                if (this.eventsHandler != null) {
                    this.eventsHandler.onCameraError("Camera can not be started.");
                }

            }
        }
    }

    /**
     * Chooses and applies the preview size, frame-rate range and buffers. The requested size is
     * used only on a sensor with aspect ratio at most 0.625, at least four CPUs, API level 21 or
     * higher, and an exact match among the supported sizes; otherwise 640x480 is the target.
     * Either way, the closest supported size is the one applied.
     */
    private void startPreviewOnCameraThread(int width, int height, int framerate) {
        this.checkCameraThread();
        if (this.started.get() && this.camera != null) {
            int previewWidth;
            int previewHeight;
            int previewFps;
            int previewMaxFps;

            Logger.logDebug(TAG, "startPreviewOnCameraThread requested: " + width + "x" + height + "@" + framerate);
            // The requested values are stored even when the fallback size is chosen, so a camera
            // switch re-requests the original values.
            this.captureWidth = width;
            this.captureHeight = height;
            this.captureFramerate = framerate;
            Camera.Parameters params = this.camera.getParameters();
            List<CameraEnumerationAndroid.CaptureFormat.FramerateRange> rangeList = CameraCapturer.toFramerateRanges(params.getSupportedPreviewFpsRange());
            Logger.logDebug(TAG, "Available fps ranges: " + rangeList);

            CameraEnumerationAndroid.CaptureFormat.FramerateRange range = CameraEnumerationAndroid.getClosestSupportedFramerateRange(rangeList, framerate);
            List<org.webrtc.Size> sizeList = CameraCapturer.toCameraSizes(params.getSupportedPreviewSizes());
            float horizontalViewAngle = params.getHorizontalViewAngle();
            float verticalViewAngle = params.getVerticalViewAngle();
            // Ratio of the tangents of the half view angles, vertical over horizontal. A sensor
            // whose tangents compare as 9:16 gives 0.5625 and passes the check below, while 3:4
            // gives 0.75 and falls back to 640x480.
            float aspectRatio = (float) Math.tan(Math.toRadians((double) verticalViewAngle) / 2.0D) / (float) Math.tan(Math.toRadians((double) horizontalViewAngle) / 2.0D);
            Logger.logDebug(TAG, "Sensor info horizontalViewAngle: " + horizontalViewAngle + " verticalViewAngle: " + verticalViewAngle + " aspectRatio: " + aspectRatio);
            if (aspectRatio <= 0.625F && ApiManager.cpuCount >= 4 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sizeList.contains(new org.webrtc.Size(width, height))) {
                previewWidth = width;
                previewHeight = height;
            } else {
                previewWidth = defaultWidth;
                previewHeight = defaultHeight;
            }

            org.webrtc.Size size = CameraEnumerationAndroid.getClosestSupportedSize(sizeList, previewWidth, previewHeight);
            Logger.logDebug(TAG, "Available preview sizes: " + sizeList);

            CameraEnumerationAndroid.CaptureFormat captureFormat = new CameraEnumerationAndroid.CaptureFormat(size.width, size.height, range);
            // An unchanged format leaves the running preview untouched, so repeating a request
            // only updates the stored capture values.
            if (!captureFormat.equals(this.captureFormat)) {
                Logger.logDebug(TAG, "isVideoStabilizationSupported: " + params.isVideoStabilizationSupported());
                if (params.isVideoStabilizationSupported()) {
                    params.setVideoStabilization(true);
                }
                // The fps range is set only when the chosen range has a positive maximum;
                // otherwise the camera keeps its current range.
                if (captureFormat.framerate.max > 0) {
                    previewFps = captureFormat.framerate.min;
                    previewMaxFps = captureFormat.framerate.max;
                    params.setPreviewFpsRange(previewFps, previewMaxFps);
                }

                org.webrtc.Size pictureSize = CameraEnumerationAndroid.getClosestSupportedSize(CameraCapturer.toCameraSizes(params.getSupportedPictureSizes()), previewWidth, previewHeight);
                params.setPictureSize(pictureSize.width, pictureSize.height);
                params.setPreviewFormat(captureFormat.imageFormat);
                params.setPreviewSize(size.width, size.height);
                // A non-null previous format means a preview is running, so it is stopped and
                // detached before the parameters change.
                if (this.captureFormat != null) {
                    this.camera.stopPreview();
                    this.camera.setPreviewCallbackWithBuffer(null);
                }

                if (params.getSupportedFocusModes().contains("continuous-video")) {
                    Logger.logDebug(TAG, "Enable continuous auto focus mode.");
                    params.setFocusMode("continuous-video");
                }

                Logger.logDebug(TAG, "Start capturing: " + captureFormat);
                this.captureFormat = captureFormat;
                this.camera.setParameters(params);
                this.displayOrientation = this.getDisplayOrientation();
                this.camera.setDisplayOrientation(this.displayOrientation);
                // Clearing the map makes arrays from the previous format unknown, so
                // onPreviewFrame and returnFrameBuffer drop them instead of requeuing them.
                this.bufferMap.clear();
                int frameSize = captureFormat.frameSize();

                // Three buffers allow at most three frames in flight. If a listener holds all
                // three without returning them, the camera has no buffer to fill.
                for (int i = 0; i < 3; ++i) {
                    ByteBuffer buffer = ByteBuffer.allocateDirect(frameSize);
                    this.bufferMap.put(buffer.array(), buffer);
                    this.camera.addCallbackBuffer(buffer.array());
                }

                this.camera.setPreviewCallbackWithBuffer(this);
                // The size is reported once, then the reference is dropped so later format changes
                // do not notify it.
                if (this.sizeListener != null) {
                    CaptureSizeListener listener = this.sizeListener.get();
                    if (listener != null) {
                        listener.onSizeChanged(captureFormat.width, captureFormat.height);
                    }

                    this.sizeListener = null;
                }

                this.camera.startPreview();
            }
        } else {
            Logger.logError(TAG, "startPreviewOnCameraThread: Camera is stopped");
        }
    }

    /**
     * Posts the stop and blocks for up to 3 seconds. On timeout it logs the camera thread's stack
     * and reports an error, but still calls onCapturerStopped; when the post fails because capture
     * is already stopped, onCapturerStopped is not called.
     */
    public void stopCapture() throws InterruptedException {
        Logger.logDebug(TAG, "stopCapture");
        final CountDownLatch barrier = new CountDownLatch(1);
        boolean didPost = this.postToCameraThread(() -> {
            this.stopCaptureOnCameraThread(true);
            // Zeroed so that a later setSurfaceTexture does not reopen the camera with a stale
            // request.
            this.captureWidth = 0;
            this.captureHeight = 0;
            this.captureFramerate = 0;
            barrier.countDown();
        });
        if (!didPost) {
            Logger.logError(TAG, "Calling stopCapture() for already stopped camera.");
        } else {
            boolean didTimeout = !barrier.await(3000L, TimeUnit.MILLISECONDS);
            if (didTimeout) {
                Logger.logError(TAG, "Camera stop timeout");
                logThreadStack();
                if (this.eventsHandler != null) {
                    this.eventsHandler.onCameraError("Camera stop timeout");
                }
            }

            this.frameObserver.onCapturerStopped();
            Logger.logDebug(TAG, "stopCapture done");
        }
    }

    /**
     * With stopHandler true, it clears started and removes every queued task tagged with this
     * object. switchCameraOnCameraThread passes false so it can reopen at once. In both cases it
     * releases the camera, clears the buffers and the format, and reports onCameraClosed, even
     * when no camera was open.
     */
    private void stopCaptureOnCameraThread(boolean stopHandler) {
        this.checkCameraThread();
        Logger.logDebug(TAG, "stopCaptureOnCameraThread");
        long stopStartTime = System.nanoTime();
        if (this.surfaceTextureHelper != null) {
            this.surfaceTextureHelper.stopListening();
        }

        if (stopHandler) {
            this.started.set(false);
            this.cameraHandler.removeCallbacksAndMessages(this);
        }

        Logger.logDebug(TAG, "Stop preview.");
        if (this.camera != null) {
            this.camera.stopPreview();
            this.camera.setPreviewCallbackWithBuffer(null);
        }

        this.bufferMap.clear();
        // Clearing the format forces the next startPreviewOnCameraThread to apply the full
        // parameter set.
        this.captureFormat = null;
        Logger.logDebug(TAG, "Release camera.");
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }

        if (this.eventsHandler != null) {
            this.eventsHandler.onCameraClosed();
        }

        Logger.logDebug(TAG, "stopCaptureOnCameraThread done");
    }

    /**
     * Closes the current camera while keeping started, moves to the next index (with two cameras,
     * index 1 becomes 0), and reopens with the last requested capture values.
     */
    private void switchCameraOnCameraThread() {
        this.checkCameraThread();
        if (!this.started.get()) {
            Logger.logError(TAG, "switchCameraOnCameraThread: Camera is stopped");
        } else {
            Logger.logDebug(TAG, "switchCameraOnCameraThread");
            this.stopCaptureOnCameraThread(false);
            synchronized (this.cameraLock) {
                this.cameraIndex = (this.cameraIndex + 1) % Camera.getNumberOfCameras();
            }

            this.startCaptureOnCameraThread(this.captureWidth, this.captureHeight, this.captureFramerate);
            Logger.logDebug(TAG, "switchCameraOnCameraThread done");
        }
    }

    private int getDeviceRotation() {
        // Maps the display's rotation value 0 to 3 to degrees; any other value is treated as 0.
        switch (((WindowManager) this.appContext.getSystemService("window")).getDefaultDisplay().getRotation()) {
            case 0:
            default:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
        }
    }

    /**
     * Rotation reported with texture frames. A back camera's device rotation is negated first, so
     * a back sensor at 90 with the device at 90 gives (90 + 270) % 360 = 0, and a front sensor at
     * 270 with the device at 90 also gives 0.
     */
    private int getFrameOrientation() {
        int rotation = this.getDeviceRotation();
        if (this.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            rotation = 360 - rotation;
        }

        return (this.cameraInfo.orientation + rotation) % 360;
    }

    /**
     * For a front camera, a sensor at 270 with the device at 0 gives (360 - 270) % 360 = 90. For a
     * back camera, a sensor at 90 with the device at 90 gives (90 - 90 + 360) % 360 = 0.
     */
    private int getDisplayOrientation() {
        int rotation = this.getDeviceRotation();
        return this.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (this.cameraInfo.orientation + rotation) % 360) % 360 : (this.cameraInfo.orientation - rotation + 360) % 360;
    }

    /**
     * Arrays not found in bufferMap come from before the last format change; they are dropped and
     * never requeued.
     */
    public void onPreviewFrame(byte[] data, Camera callbackCamera) {
        this.checkCameraThread();
        if (!this.started.get()) {
            Logger.logError(TAG, "onPreviewFrame: Camera is stopped");
        } else {
            ByteBuffer buffer = this.bufferMap.get(data);
            if (buffer != null) {
                // Frames are accepted only from the camera this capturer opened; any other camera
                // throws.
                if (this.camera != callbackCamera) {
                    throw new RuntimeException("Unexpected camera in callback!");
                }

                long captureTimeNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                if (!this.firstFrameReceived) {
                    this.notifyFirstFrame();
                }

                // The observer gets 0 when displayOrientation is 90 and 180 for every other value,
                // including 0 and 270.
                int rotation = this.displayOrientation == 90 ? 0 : 180;
                if (!this.externalPreviewEnabled) {
                    this.frameObserver.onByteBufferFrameCaptured(data, this.captureFormat.width, this.captureFormat.height, rotation, captureTimeNs);
                }

                // The listener now owns the buffer and must hand it back through
                // returnFrameBuffer; without a listener the array is requeued at once. The
                // listener gets (360 - displayOrientation) % 360, so 90 gives 270 and 0 gives 0.
                if (this.externalFrameListener != null) {
                    this.externalFrameListener.onFrame(buffer, this.captureFormat.frameSize(), this.captureFormat.width, this.captureFormat.height, (360 - this.displayOrientation) % 360, captureTimeNs);
                } else {
                    this.camera.addCallbackBuffer(data);
                }

            }
        }
    }

    /**
     * After a stop, the texture is handed straight back to the helper so it can deliver the next
     * one. Front-camera frames are mirrored by multiplying the transform with a horizontal flip,
     * and the rotation comes from getFrameOrientation.
     */
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
        this.checkCameraThread();
        if (!this.started.get()) {
            Logger.logError(TAG, "onTextureFrameAvailable: Camera is stopped");
            this.surfaceTextureHelper.returnTextureFrame();
        } else {
            int rotation = this.getFrameOrientation();
            if (this.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                transformMatrix = RendererCommon.multiplyMatrices(transformMatrix, RendererCommon.horizontalFlipMatrix());
            }

            if (!this.firstFrameReceived) {
                this.notifyFirstFrame();
            }

            this.frameObserver.onTextureFrameCaptured(this.captureFormat.width, this.captureFormat.height, oesTextureId, transformMatrix, rotation, timestampNs);
        }
    }

    /**
     * Sets the flag after notifying, so each camera open yields one onFirstFrameAvailable call.
     */
    private void notifyFirstFrame() {
        if (this.eventsHandler != null) {
            this.eventsHandler.onFirstFrameAvailable();
        }

        this.firstFrameReceived = true;
    }

    public boolean isScreencast() {
        return false;
    }

    /**
     * Requeues an array only if it belongs to the current format's buffers and a camera is open; a
     * buffer from before a format change or a stop is silently dropped.
     */
    public void returnFrameBuffer(ByteBuffer buffer) {
        if (this.bufferMap.get(buffer.array()) != null && this.camera != null) {
            this.camera.addCallbackBuffer(buffer.array());
        }
    }

    public void setFrameListener(ExternalFrameListener frameListener) {
        synchronized (this.listenerLock) {
            this.externalFrameListener = frameListener;
        }
    }

    /**
     * On the camera thread the texture is accepted only once. If a camera is open, the texture is
     * attached to it; if a complete capture request was stored (all values positive), capture
     * starts now. When nothing can be posted because capture is not started, the field is set
     * directly so a later startCapture finds it.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        boolean didPost = this.postToCameraThread(() -> {
            if (this.surfaceTexture != null) {
                Logger.logError(TAG, "setSurfaceTexture called multiple times!");
            } else {
                this.surfaceTexture = surfaceTexture;
                if (this.camera != null) {
                    try {
                        Logger.logDebug(TAG, "SurfaceTexture has been set.");
                        this.camera.setPreviewTexture(this.surfaceTexture);
                    } catch (IOException e) {
                        Logger.logErrorWithThrowable(TAG, "setPreviewTexture failed", e);
                    }
                } else if (this.captureWidth > 0 && this.captureHeight > 0 && this.captureFramerate > 0) {
                    this.startCaptureOnCameraThread(this.captureWidth, this.captureHeight, this.captureFramerate);
                }

            }
        });
        if (!didPost) {
            this.surfaceTexture = surfaceTexture;
        }

    }

    public void setExternalPreviewEnabled(boolean enable) {
        this.externalPreviewEnabled = enable;
    }

    public boolean isExternalPreviewEnabled() {
        return this.externalPreviewEnabled;
    }

    /**
     * Forwards RGB frames that come from outside the camera, only while a camera is open, external
     * preview is enabled and capture is started; the frame is timestamped on arrival.
     */
    public synchronized void onExternalPreviewFrame(ByteBuffer byteBuffer, int width, int height, int strideY, int outputOrientation) {
        if (this.cameraHandler != null && this.camera != null) {
            if (!this.externalPreviewEnabled) {
                Logger.logDebug(TAG, "ignore externalPreviewFrame");
            } else if (this.started.get()) {
                long captureTimeNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                this.frameObserver.onRgbByteBufferFrameCaptured(byteBuffer, width, height, strideY, captureTimeNs, outputOrientation);
            }
        } else {
            Logger.logError(TAG, "Calling externalPreviewFrame() for stopped camera.");
        }
    }

    /**
     * Returns -1 while no format is applied, for example before the preview starts or after a
     * stop.
     */
    public int getCaptureWidth() {
        return this.captureFormat == null ? -1 : this.captureFormat.width;

    }

    public int getCaptureHeight() {
        return this.captureFormat == null ? -1 : this.captureFormat.height;
    }

    public boolean isStarted() {
        return this.started.get();
    }

    /**
     * Returns null instead of throwing when the camera cannot report its info.
     */
    private static Camera.CameraInfo getCameraInfo(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();

        try {
            Camera.getCameraInfo(index, info);
            return info;
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "getCameraInfo failed on index " + index, e);
            return null;
        }
    }

    private static List<org.webrtc.Size> toCameraSizes(List<Camera.Size> sizes) {
        List<org.webrtc.Size> result = new ArrayList();
        Iterator iterator = sizes.iterator();

        while (iterator.hasNext()) {
            Camera.Size size = (Camera.Size) iterator.next();
            result.add(new org.webrtc.Size(size.width, size.height));
        }

        return result;
    }

    /**
     * Each int[] holds the minimum then the maximum of one range, as the camera reports them.
     */
    private static List<CameraEnumerationAndroid.CaptureFormat.FramerateRange> toFramerateRanges(List<int[]> ranges) {
        List<CameraEnumerationAndroid.CaptureFormat.FramerateRange> result = new ArrayList();
        Iterator iterator = ranges.iterator();

        while (iterator.hasNext()) {
            int[] range = (int[]) iterator.next();
            result.add(new CameraEnumerationAndroid.CaptureFormat.FramerateRange(range[0], range[1]));
        }

        return result;
    }

    /**
     * Compares against every camera's generated name and throws when none matches.
     */
    private static int getCameraIndex(String deviceName) {
        Logger.logDebug(TAG, "getCameraIndex: " + deviceName);

        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            if (deviceName.equals(getCameraName(i))) {
                return i;
            }
        }

        throw new IllegalArgumentException("No such camera: " + deviceName);
    }

    /**
     * Builds a name such as "Camera 0, Facing back, Orientation 90"; getCameraIndex accepts only
     * names in this form. Returns null when the info lookup fails.
     */
    private static String getCameraName(int index) {
        Camera.CameraInfo info = getCameraInfo(index);
        if (info == null) {
            return null;
        } else {
            String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
        }
    }

    public static String getFrontCameraName() {
        return getCameraNameByFacing(1);
    }

    public static String getBackCameraName() {
        return getCameraNameByFacing(0);
    }

    /**
     * Returns the name of the first camera with the given facing, skipping indices whose info
     * lookup fails; returns null when none matches.
     */
    private static String getCameraNameByFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            try {
                Camera.getCameraInfo(i, info);
            } catch (Exception e) {
                Logger.logErrorWithThrowable(TAG, "getCameraInfo() failed on index " + i, e);
                continue;
            }

            if (info.facing == facing) {
                return getCameraName(i);
            }
        }

        return null;
    }
}
