/*
 * Implements a VideoGlBuffer render target with one texture, one framebuffer and, when multisample
 * is set, a 16-bit depth renderbuffer, all created on first use. release() binds the framebuffer,
 * creating it first if needed; the caller draws, and readPixels copies the result synchronously
 * into a reused direct buffer. unbindFrame deletes every GL object, so a later call rebuilds them.
 * CameraRenderer also keeps one as its cached camera-frame texture and reads that texture's id
 * through getWidth().
 */
package com.torsano.video;

import android.opengl.GLES20;

import com.torsano.util.Logger;

import java.nio.ByteBuffer;

/**
 * Render target backed by a single texture framebuffer, read back with glReadPixels.
 */
class GlTextureFbo extends VideoGlBuffer {
    private static final String TAG = GlTextureFbo.class.getSimpleName();

    /**
     * Reused across frames and reallocated only when the byte size changes.
     */
    private ByteBuffer pixelBuffer;

    /**
     * Never changed in this class, so every lookup uses index 0.
     */
    private int currentIndex = 0;

    /**
     * As CameraRenderer calls it, frameWidth carries the GL format, frameHeight the GL type and
     * format the bytes per pixel, and the code below uses them that way.
     */
    GlTextureFbo(int width, int height, int frameWidth, int frameHeight, int format, boolean multisample) {
        super(width, height, frameWidth, frameHeight, format, multisample);
        Logger.logVerbose(TAG, "AzarGLTextureFbo created");
    }

    /**
     * Prepare textures and framebuffers for further render passes
     * @return true if textures are ready to use, otherwise - false
     */
    @Override
    public boolean isFrameReady() {
        // Returns at once when the objects already exist; only unbindFrame clears this flag.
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
            if (multisample && !createRenderbuffers(1)) {
                return false;
            }

            for (int k = 0; k < 1; k++) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[k]);

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[k]);
                // A null data pointer allocates width x height storage without uploading any
                // pixels.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, frameWidth,
                        width, height, 0, frameWidth, frameHeight, null);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, textureIds[k], 0);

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
    public int getHeight() {
        // Returns the framebuffer id, or -1 after unbindFrame has deleted it.
        return framebufferIds != null && currentIndex < framebufferIds.length ? framebufferIds[currentIndex] : -1;
    }

    @Override
    public int getWidth() {
        // Returns the texture id, or -1 after unbindFrame; CameraRenderer samples the cached frame
        // through this value.
        return textureIds != null && currentIndex < textureIds.length ? textureIds[currentIndex] : -1;
    }

    @Override
    public int getTextureId() {
        return 0;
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
        // The byte size is width x height x bytes per pixel, e.g. 640 x 360 x 4 = 921,600. Pixels
        // come from whichever framebuffer is bound, so release() must come first.
        int size = height * width * format;
        if (pixelBuffer == null || pixelBuffer.capacity() != size) {
            pixelBuffer = ByteBuffer.allocateDirect(size);
        }
        GLES20.glReadPixels(0, 0, width, height, frameWidth, frameHeight, pixelBuffer);
        // Any GL error during the read yields null, which CameraRenderer treats as a failed frame.
        return GLES20.glGetError() != GLES20.GL_NO_ERROR ? null : pixelBuffer;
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
        if (framebufferIds != null) {
            GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
            framebufferIds = null;
        }
        if (textureIds != null) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds = null;
        }
        if (renderbufferIds != null) {
            GLES20.glDeleteRenderbuffers(1, renderbufferIds, 0);
            renderbufferIds = null;
        }
        pixelBuffer = null;

        // Clearing the flag makes the next release() recreate all objects.
        initialized = false;
    }
}
