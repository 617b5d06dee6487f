/*
 * Wraps one OpenGL ES 3 framebuffer with a color renderbuffer and, on request, a depth
 * renderbuffer, both optionally multisampled. The constructor only records size and options;
 * prepare must run with a current GL context to generate the ids, allocate storage and attach it,
 * and returns true once the framebuffer is complete. A failed completeness check calls release,
 * which deletes whatever ids exist and clears the initialized flag so prepare can try again.
 * getFramebufferId returns 0 until generation succeeds.
 */
package com.torsano.video;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Build;

import com.torsano.util.Logger;

public class GlRenderBuffer {

    private static final String TAG = GlRenderBuffer.class.getSimpleName() ;

    /**
     * Response of glGenFramebuffers.
     */
    private int framebufferId;

    /**
     * Response of glGenRenderbuffers.
     */
    private int colorRenderbufferId;

    /**
     * Response of glGenRenderbuffers.
     */
    private int depthRenderbufferId;

    /**
     * The size on initialization.
     */
    private int width, height;

    /**
     * Whether or not the framebuffer was correctly created.
     */
    private boolean initialized;

    /**
     * When true, prepare adds a 16-bit depth attachment.
     */
    private  boolean useDepth;

    /**
     * Requests multisampled storage; prepare still uses plain storage when the device reports no
     * samples.
     */
    private  boolean useMultisample;

    public GlRenderBuffer(int _width, int _height, boolean _useDepth, boolean _useMultisample) {
        width = _width;
        height = _height;
        initialized = false;
        useDepth = _useDepth;
        useMultisample = _useMultisample;
        framebufferId = 0;
        colorRenderbufferId = 0;
        depthRenderbufferId = 0;
    }

    /**
     * glGetError reports any pending error flag, so one left by an earlier GL call also makes this
     * fail and the new id is deleted.
     */
    private boolean createFramebuffer() {
        boolean success = false;
        // Creates the framebuffer
        final int[] ids = new int[1];
        GLES30.glGenFramebuffers(1, ids, 0);
        if (GLES30.glGetError() != GLES30.GL_NO_ERROR) {
            GLES30.glDeleteFramebuffers(1, ids, 0);
        } else {
            framebufferId = ids[0];
            success = true;
        }
        return success;
    }

    private boolean createColorRenderbuffer() {
        boolean success = false;

        final int[] ids = new int[1];
        GLES30.glGenRenderbuffers(1, ids, 0);
        if (GLES30.glGetError() != GLES30.GL_NO_ERROR) {
            GLES30.glDeleteRenderbuffers(1, ids, 0);
        } else {
            colorRenderbufferId = ids[0];
            success = true;
        }

        return success;
    }

    private boolean createDepthRenderbuffer() {
        boolean success = false;

        final int[] ids = new int[1];
        GLES30.glGenRenderbuffers(1, ids, 0);
        if (GLES30.glGetError() != GLES30.GL_NO_ERROR) {
            GLES30.glDeleteRenderbuffers(1, ids, 0);
        } else {
            depthRenderbufferId = ids[0];
            success = true;
        }

        return success;
    }

    public int getFramebufferId() {
        return framebufferId;
    }


    /**
     * Returns true at once when already initialized, so repeated calls do no work. The support
     * check only logs; creation is attempted either way.
     */
    public boolean prepare() {

        if (!isSupported()) {
            Logger.logDebug(TAG, "AzarGLRenderBuffer is not supported, GLVersion:" + VideoGlBuffer.glVersion);
        }

        if(initialized) {
            return true;
        }

        // The && short-circuits: the color renderbuffer is generated only if the framebuffer
        // succeeded, and the depth one only if both did.
        boolean success = createFramebuffer() && createColorRenderbuffer();
        if (useDepth) {
            success = success && createDepthRenderbuffer();
        }
        if (!success) {
            return false;
        }

        // Attachments below go to the bound framebuffer, so this bind must come first; after
        // success it is still bound when prepare returns.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebufferId);

        // sampling is available only from OpenGL ES 3.0
        final int[] samples = new int[1];
        GLES30.glGetIntegerv(GLES30.GL_MAX_SAMPLES, samples, 0);
        // Samples are capped at 4: a device reporting 8 uses 4, one reporting 2 uses 2, and one
        // reporting 0 falls back to plain storage.
        final int multisampleCount = Math.min(4, samples[0]);
        final boolean useMultisampling = useMultisample && multisampleCount > 0;

        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, colorRenderbufferId);
        if (useMultisampling) {
            GLES30.glRenderbufferStorageMultisample(GLES30.GL_RENDERBUFFER, multisampleCount, GLES30.GL_RGBA8, width, height);
        } else {
            GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_RGBA8, width, height);
        }
        GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_RENDERBUFFER, colorRenderbufferId);
        // Unbinding the renderbuffer leaves its attachment in the framebuffer intact.
        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, 0);

        if (useDepth) {
            GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, depthRenderbufferId);
            if (useMultisampling) {
                GLES30.glRenderbufferStorageMultisample(GLES30.GL_RENDERBUFFER, multisampleCount, GLES30.GL_DEPTH_COMPONENT16, width, height);
            } else {
                GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_DEPTH_COMPONENT16, width, height);
            }
            GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER, depthRenderbufferId);
        }

        // Checked once all attachments are made; an incomplete framebuffer is torn down so no
        // partly built ids remain.
        if (GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER) != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            Logger.logDebug(TAG, "FrameBuffer creation is not complete");
            release();
            return false;
        }

        initialized = true;
        return true;
    }


    /**
     * Needs a GL version string starting with OpenGL ES 3 and Android API 18 or newer; a null
     * string counts as unsupported.
     */
    public static boolean isSupported() {
        final String version = GLES20.glGetString(GLES20.GL_VERSION);

        return (version != null && version.startsWith("OpenGL ES 3") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
    }


    /**
     * Deallocates the buffers.
     */
    public void release() {

        // Unbinding first keeps the framebuffer about to be deleted from staying bound in the
        // context.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);

        // Zero ids are skipped and each id is reset after deletion, so a second call deletes
        // nothing.
        if (framebufferId != 0) {
            GLES30.glDeleteFramebuffers(1, new int[] {framebufferId}, 0);
            framebufferId = 0;
        }
        if (colorRenderbufferId != 0) {
            GLES30.glDeleteRenderbuffers(1, new int[] {colorRenderbufferId}, 0);
            colorRenderbufferId = 0;
        }
        if (depthRenderbufferId != 0) {
            GLES30.glDeleteRenderbuffers(1, new int[] {depthRenderbufferId}, 0);
            depthRenderbufferId = 0;
        }

        initialized = false;
    }
}
