/*
 * Implements a VideoGlBuffer render target read back asynchronously through two OpenGL ES 3 pixel
 * pack buffers. Each readPixels starts reading the framebuffer into the buffer at writeIndex and
 * maps the buffer at readIndex, which was filled one frame earlier, so delivered frames lag by
 * one. onBind resets the indices after setup, onUnbind rotates them after each frame, and
 * bindFrame unmaps the buffer the caller has finished with. unbindFrame deletes the texture, the
 * framebuffer, the pack buffers and any depth renderbuffer.
 */
package com.torsano.video;

import android.annotation.TargetApi;
import android.opengl.GLES30;
import android.os.Build;

import com.galtedor.graphic.android.GLESHelper;
import com.torsano.util.Logger;

import java.nio.ByteBuffer;

@TargetApi(18)
class GlTexturePbo extends VideoGlBuffer {
    private static final String TAG = GlTexturePbo.class.getSimpleName();

    /**
     * Two pack buffers used in turn; null until setup and after unbindFrame.
     */
    private int[] pboIds = null;

    /**
     * Only ever set to 0, so the single framebuffer is always selected.
     */
    private int currentIndex;

    /**
     * writeIndex is the buffer receiving this frame's pixels. readIndex is the buffer filled on
     * the previous frame, or -1 when none has been filled yet.
     */
    private int writeIndex;
    private int readIndex;

    GlTexturePbo(int width, int height, int frameWidth, int frameHeight, int format, boolean multisample) {
        super(width, height, frameWidth, frameHeight, format, multisample);
        Logger.logVerbose(TAG, "AzarGLTexturePbo created");
    }

    /**
     * Check if EGLContext supports PixelBufferObjects
     *
     * @return true if device supports pixel buffer objects, otherwise - false
     */
    public static boolean isSupported() {
        // Requires an ES 3 version string and API 18 or later, where the GLES30 bindings exist.
        return VideoGlBuffer.glVersion.startsWith("OpenGL ES 3") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * On a GL error the ids are dropped and setup fails.
     */
    private boolean createPboIds(int count) {
        pboIds = new int[count];
        GLES30.glGenBuffers(count, pboIds, 0);
        if (GLES30.glGetError() != GLES30.GL_NO_ERROR) {
            pboIds = null;
            return false;
        }

        return true;
    }

    @Override
    public void onUnbind() {
        // Example: after setup, write is 0 and read is -1. The first onUnbind gives read 0 and
        // write 1, the next gives read 1 and write 0, so the two buffers alternate.
        currentIndex = 0;

        readIndex = writeIndex;
        writeIndex = (writeIndex + 1) % 2;
    }

    @Override
    public void onBind() {
        // Called at the end of setup, so the first read after any rebuild returns null instead of
        // mapping a buffer that was never filled.
        writeIndex = currentIndex = 0;
        readIndex = -1;
    }

    @Override
    public boolean isAvailable() {
        // True once a buffer holds a completed read, so from then on CameraRenderer treats a null
        // result as a real failure.
        return readIndex >= 0;
    }

    /**
     * Prepare textures and framebuffers for further render passes
     *
     * @return true if textures are ready to use, otherwise - false
     */
    @Override
    public boolean isFrameReady() {
        if (initialized) {
            return true;
        }

        try {
            if (!createTextures(1)) {
                return false;
            }
            if (!createFramebuffers(1)) {
                return false;
            }
            if (!createPboIds(2)) {
                return false;
            }
            if (multisample && !createRenderbuffers(1)) {
                return false;
            }

            // Each pack buffer gets width x height x bytes per pixel of storage with no initial
            // data, e.g. 640 x 360 x 4 = 921,600 bytes.
            final int size = width * height * format;
            for (int k = 0; k < 1; k++) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[k]);
                GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, frameWidth,
                        width, height, 0, frameWidth, frameHeight, null);

                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebufferIds[k]);
                GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                        GLES30.GL_TEXTURE_2D, textureIds[k], 0);

                if (multisample) {
                    GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderbufferIds[k]);
                    GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_DEPTH_COMPONENT16, width, height);
                    GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER, renderbufferIds[k]);
                }

                int status = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);
                if (status != GLES30.GL_FRAMEBUFFER_COMPLETE) {
                    return false;
                }
                for (int i = 0; i < 2; i++) {
                    GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[i]);
                    GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, size, null, GLES30.GL_DYNAMIC_READ);
                    if (GLES30.glGetError() != GLES30.GL_NO_ERROR) {
                        return false;
                    }
                }
            }

            // Unbinds everything, so setup leaves no pack buffer bound that would redirect later
            // reads.
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

            onBind();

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
        return framebufferIds != null && currentIndex < framebufferIds.length ? framebufferIds[currentIndex] : -1;
    }

    @Override
    public int getTextureId() {
        return 2;
    }

    /**
     * Binds the current framebuffer, initializing it first if needed.
     */
    @Override
    public void release() {
        if (!initialized) {
            isFrameReady();
        }
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebufferIds[currentIndex]);
    }

    @Override
    public ByteBuffer readPixels() {
        // This frame's pixels go to the buffer at writeIndex, which is bound here before the
        // helper call.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[writeIndex]);
        GLESHelper.readPixelsPbo(0, 0, width, height, frameWidth, frameHeight, 0);

        ByteBuffer buffer = null;
        // On the first frame after setup readIndex is -1, so the read is only started and null is
        // returned.
        if (isAvailable()) {
            final int size = width * height * format;
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds[readIndex]);
            // Maps the previous frame's buffer for reading. It stays bound to GL_PIXEL_PACK_BUFFER
            // until bindFrame unmaps it, and a null mapping makes CameraRenderer drop this
            // backend.
            buffer = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, size, GLES30.GL_MAP_READ_BIT);
        }
        return buffer;
    }

    @Override
    public void bindFrame() {
        // Unmaps whichever pack buffer is bound, which after a successful readPixels is the one
        // just mapped. This must happen before that buffer is written again.
        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
    }

    /**
     * Release rendering resources
     */
    @Override
    public void unbindFrame() {
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        if (pboIds != null) {
            // Deletes two ids, matching createPboIds(2); the other objects were created singly.
            GLES30.glDeleteBuffers(2, pboIds, 0);
            pboIds = null;
        }
        if (framebufferIds != null) {
            GLES30.glDeleteFramebuffers(1, framebufferIds, 0);
            framebufferIds = null;
        }
        if (textureIds != null) {
            GLES30.glDeleteTextures(1, textureIds, 0);
            textureIds = null;
        }
        if (renderbufferIds != null) {
            GLES30.glDeleteRenderbuffers(1, renderbufferIds, 0);
            renderbufferIds = null;
        }

        initialized = false;
    }
}
