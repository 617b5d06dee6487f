package com.torsano.video;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Base for GL buffers that hold video frames. create() picks the implementation.
 */
public abstract class VideoGlBuffer {

    /**
     * Framebuffer width.
     */
    protected int width;

    /**
     * Framebuffer height.
     */
    protected int height;

    /**
     * Whether or not the framebuffer was correctly created.
     */
    protected boolean initialized;

    /**
     * @param _width Framebuffer width.
     * @param _height Framebuffer height
     */
    protected VideoGlBuffer(int _width, int _height, int _frameWidth, int _frameHeight, int _format, boolean _multisample) {
        width = _width;
        height = _height;

        frameWidth = _frameWidth; frameHeight = _frameHeight;
        format =_format;

        initialized = false;
        multisample = _multisample;
    }

    int[] textureIds;
    int[] framebufferIds;
    int[] renderbufferIds;

    int frameWidth, frameHeight, format;
    /**
     * Read once when the class loads, on whichever thread loads it. It may be null if that thread
     * has no current GL context.
     */
    static String glVersion = GLES20.glGetString(GLES20.GL_VERSION);

    /**
     * Generates and allocates the textures.
     * @return Whether or not the textures successfully generated.
     */
    protected boolean createTextures(int amount) {
        // Generate the color buffer texture.
        textureIds = TextureLoader.generateTextures(amount);
        // glGetError() returns any pending error, so an earlier, unrelated GL error also makes
        // this fail.
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            GLES20.glDeleteTextures(amount, textureIds, 0);
            textureIds = null;
            return false;
        }
        return true;
    }

    protected boolean createFramebuffers(int amount) {
        framebufferIds = new int[amount];
        GLES20.glGenFramebuffers(amount, framebufferIds, 0);
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            // On failure the field is set to null, so callers must not expect an array.
            GLES20.glDeleteFramebuffers(amount, framebufferIds, 0);
            framebufferIds = null;
        } else {

            return true;
        }

        return false;
    }

    protected boolean createRenderbuffers(int amount) {
        boolean success = false;

        renderbufferIds = new int[amount];
        GLES20.glGenRenderbuffers(amount, renderbufferIds, 0);
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            GLES20.glDeleteRenderbuffers(amount, renderbufferIds, 0);
            renderbufferIds = null;
        } else {
            success = true;
        }

        return success;
    }

    abstract public int getWidth();

    abstract public int getHeight();

    public boolean isAvailable() {
        return true;
    }

    abstract public boolean isFrameReady();

    /**
     * Whether multisampling was requested.
     */
    boolean multisample;

    /**
     * Binds the buffer.
     */
    abstract public void bindFrame();

    public void onBind() {

    }

    /**
     * Unbinds the buffer.
     */
    abstract public void unbindFrame();

    public void onUnbind() {

    }

    /**
     * Creates a capture of the buffer.
     * @return Image.
     */
    abstract public ByteBuffer readPixels();

    /**
     * Deallocates the textures and buffers.
     */
    abstract public void release();

    /**
     * buffer texture when in use.
     */
    abstract public int getTextureId();

    /**
     * These bits are combined with OR. Each one skips one implementation in create().
     */
    static public final int FLAG_NO_NATIVE            = 0x01;
    static public final int FLAG_NO_PBO               = 0x02;

    /**
     *
     * @param width  Framebuffer width.
     * @param height Framebuffer height.
     */
    public static VideoGlBuffer create (int flags, int width, int height, int frameWidth, int frameHeight, int format,
                                        boolean multisample) {
        // Tried in order: native, then PBO. GlTextureFbo is the fallback and is returned whatever
        // the flags are.
        if (((flags & FLAG_NO_NATIVE) == 0) && GlTextureNative.isFormatSupported(width, height, frameWidth, frameHeight))
            return new GlTextureNative(width, height , frameWidth, frameHeight, format, multisample);

        if (((flags & FLAG_NO_PBO) == 0) && GlTexturePbo.isSupported())
            return new GlTexturePbo(width, height, frameWidth, frameHeight, format,  multisample );

        return new GlTextureFbo(width, height, frameWidth, frameHeight, format,  multisample );
    }
}
