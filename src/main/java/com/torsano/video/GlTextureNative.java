/*
 * Implements a VideoGlBuffer render target whose two framebuffers each draw into a DirectTexture,
 * alternating between them from frame to frame. readPixels waits for GL to finish, then locks the
 * current texture into a fixed direct buffer. Until one read contains a nonzero byte, each
 * all-zero read counts as one failure, and a failed lock counts as three at once. isAvailable()
 * reports true once three are reached, which CameraRenderer takes as the signal to drop this
 * backend.
 */
package com.torsano.video;

import android.opengl.GLES20;
import android.os.Build;

import com.galtedor.graphic.android.DirectTexture;
import com.torsano.util.Logger;

import java.nio.ByteBuffer;

class GlTextureNative extends VideoGlBuffer {
    private static final String TAG = GlTextureNative.class.getSimpleName();
    /**
     * True below API 21; passed through to DirectTexture.create.
     */
    private static final boolean legacyMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    private DirectTexture[] textures;
    /**
     * Sized once to width x height x format bytes and reused for every lock.
     */
    private final ByteBuffer readBuffer;

    private int bytesPerPixel;

    /**
     * Set by the first read that holds a nonzero byte; after that the zero check is skipped.
     */
    private boolean hasValidData;
    /**
     * Counts failed reads; at 3 or more, isAvailable() becomes true.
     */
    private int failureCount = 0;

    /**
     * Alternates between 0 and 1 through onUnbind, choosing both the framebuffer to draw into and
     * the texture to lock.
     */
    private int currentIndex = 0;

    GlTextureNative(int width, int height, int frameWidth, int frameHeight, int format, boolean multisample) {
        super(width, height, frameWidth, frameHeight, format, multisample);

        bytesPerPixel = getBytesPerPixel(frameWidth, frameHeight);
        this.hasValidData = false;

        readBuffer = ByteBuffer.allocateDirect(width * height * format);
        Logger.logVerbose(TAG, "AzarGLTextureNative created");
    }

    /**
     * Lets callers ask DirectTexture whether this size and pixel layout can be used before
     * constructing an instance.
     */
    static boolean isFormatSupported(int width, int height, int format, int type) {
        return DirectTexture.isSupported(width, height, getBytesPerPixel(format, type));
    }

    /**
     * Any format and type pair not listed keeps the default of 1.
     */
    private static int getBytesPerPixel(int frameFormat, int frameType) {
        int bytesPerPixel = 1;

        if (frameFormat == GLES20.GL_RGBA && frameType == GLES20.GL_UNSIGNED_BYTE) {
            bytesPerPixel = 1;
        } else if (frameFormat == GLES20.GL_RGB) {
            if (frameType == GLES20.GL_UNSIGNED_BYTE) {
                bytesPerPixel = 3;
            } else if (frameType == GLES20.GL_UNSIGNED_SHORT_5_6_5) {
                bytesPerPixel = 4;
            }
        }

        return bytesPerPixel;
    }

    @Override
    public boolean isFrameReady() {
        if (initialized) {
            return true;
        }

        try {
            // Two framebuffers and, with multisample, two depth renderbuffers are created before
            // any texture.
            if (!createFramebuffers(2)) {
                return false;
            }
            if (multisample && !createRenderbuffers(2)) {
                return false;
            }

            textures = new DirectTexture[2];
            for (int k = 0; k < 2; k++) {
                // A null texture aborts setup with initialized still false.
                textures[k] = DirectTexture.create(width, height, bytesPerPixel, 307L, legacyMode);
                if (textures[k] == null) {
                    return false;
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[k]);

                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, textures[k].getName(), 0);

                if (multisample) {
                    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferIds[k]);
                    GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
                    GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferIds[k]);
                }

                int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    return false;
                }
            }

            initialized = true;
            return true;
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "failed to initialize ", e);
        }
        return false;
    }

    @Override
    public int getWidth() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getHeight() {
        // Returns the framebuffer id for the current slot, or -1 once the framebuffers are
        // deleted.
        return framebufferIds != null && currentIndex < framebufferIds.length ? framebufferIds[currentIndex] : -1;
    }

    @Override
    public int getTextureId() {
        return 1;
    }

    /**
     * Binds the current framebuffer, initializing it first if needed.
     */
    @Override
    public void release() {
        if (!initialized) {
            isFrameReady();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[currentIndex]);
    }

    @Override
    public ByteBuffer readPixels() {
        // glFinish blocks until all queued drawing has completed, so the lock sees the finished
        // frame.
        GLES20.glFinish();
        if (!textures[currentIndex].lock(readBuffer)) {
            failureCount = 3; // forcefully mark this class as unavailable
            return null;
        }

        if (!hasValidData) {
            // Example: three consecutive all-zero frames raise failureCount to 3. CameraRenderer
            // then ORs this backend's value 1 into usedBackends and deletes its objects.
            if (hasNonZeroPixels(readBuffer)) {
                hasValidData = true;
            } else {
                failureCount++;
                return null;
            }
        }

        return readBuffer;
    }

    private boolean hasNonZeroPixels(ByteBuffer buffer) {
        // Absolute get(i) leaves the buffer position untouched for the caller.
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            if (buffer.get(i) != 0) {
                return true;
            }
        }
        Logger.logInfo(TAG, "directTextureCheck failed!");
        return false;
    }

    @Override
    public void bindFrame() {
    }

    /**
     * Release rendering resources
     */
    @Override
    public void unbindFrame() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (textures != null) {
            for (DirectTexture texture : textures) {
                if (texture != null) {
                    texture.destroy();
                }
            }
        }
        if (framebufferIds != null) {
            // The count of 2 matches the two framebuffers and renderbuffers created in
            // isFrameReady.
            GLES20.glDeleteFramebuffers(2, framebufferIds, 0);
            framebufferIds = null;
        }
        if (renderbufferIds != null) {
            GLES20.glDeleteRenderbuffers(2, renderbufferIds, 0);
            renderbufferIds = null;
        }

        initialized = false;
    }

    @Override
    public void onUnbind() {
        // CameraRenderer calls this after each sent frame and after a null read that is not final,
        // moving to the other texture: 0, 1, 0, ...
        currentIndex = (currentIndex + 1) % 2;
    }

    @Override
    public boolean isAvailable() {
        // True means reads have failed for good, not that data is ready.
        return failureCount >= 3;
    }
}
