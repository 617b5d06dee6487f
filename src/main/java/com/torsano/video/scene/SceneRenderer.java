/*
 * Draws one video frame through up to three offscreen colour buffers and then into the framebuffer
 * that was bound when the call began. Callers pass the input texture and its matrices with
 * setInputTexture, the view size with resize and per-frame face data with render. renderFrame
 * copies the input into buffer 0 and applies the production filter and face mapping in an order
 * set by the active flag and the mapping's rendering mode. It then adds occluders and stickers,
 * ending in buffer 2 or in an MSAA buffer resolved into it. Buffers are rebuilt whenever the live
 * viewport size changes.
 */
package com.torsano.video.scene;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.torsano.video.GlRenderBuffer;
import com.torsano.video.VideoGlBuffer;
import com.torsano.video.scene.facemap.FaceMapping;
import com.torsano.video.scene.sticker.Sticker;
import com.torsano.video.texture.TextureFilter;
import com.torsano.video.tracking.FaceInfo;

import jassimp.AiScene;

import java.util.List;

/** Encapsulates whole chain of rendering including meshes, stickers,
 * adjusting filters and face mapping integration */
public class SceneRenderer {

    private SceneProvider source;
    private FaceScene faceScene;
    /**
     * Occluder mesh that renderOccluders draws depth-only; null until loadScene succeeds.
     */
    private com.torsano.video.scene.mesh.SceneRenderer sceneMesh;
    /**
     * Last size passed to resize, applied to a mesh that loads later.
     */
    private int viewWidth, viewHeight;
    /**
     * Size the offscreen buffers were created at, compared against the live viewport on each
     * frame.
     */
    private int bufferWidth, bufferHeight;
    /**
     * -1 until setInputTexture is called.
     */
    private int inputTexture = -1;
    /**
     * Copied from the externalTexture flag: true picks blendFilter, which samples a
     * samplerExternalOES, and false picks plainFilter, which samples a sampler2D.
     */
    private boolean inputFlipped = false;
    private float[] transformM, orientationM;
    private boolean useExtension;
    /**
     * The vertex stage maps each quad corner from -1..1 to 0..1 through uOrientationM and then
     * uTransformM; for example, corner (1,1) with identity matrices samples (1,1). The fragment
     * stage requires the OES external image extension.
     */
    private TextureFilter blendFilter = new TextureFilter(null, "", "precision mediump float;\n" +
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
            "\n", "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "varying vec2 vTextureCoord;\n" +
            "\n" +
            "void main(){\n" +
            "\tgl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n" +
            "\n");
    /**
     * Samples an ordinary 2D texture; it is used for the copies between buffers, for the final
     * copy and as the production filter when none is passed.
     */
    private TextureFilter plainFilter = new TextureFilter(null, "", "precision mediump float;\n" +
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
            "\n", "precision mediump float;\n" +
            "uniform sampler2D sTexture;\n" +
            "varying vec2 vTextureCoord;\n" +
            "\n" +
            "void main(){\n" +
            "\tgl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n" +
            "\n");
    /**
     * Passed as both matrices for copies between buffers, so texture coordinates stay the plain
     * 0..1 mapping.
     */
    private float[] identityMatrix = new float[16];
    /**
     * Three buffers, and only index 2, the render target when MSAA is off, is created with a depth
     * attachment.
     */
    private VideoGlBuffer[] frameBuffers = null;
    /**
     * MSAA render target, created together with the other buffers even when MSAA is off but
     * prepared only when it is used.
     */
    private GlRenderBuffer offscreenBuffers = null;

    public SceneRenderer(SceneProvider source, boolean useMsaaExt) {
        Matrix.setIdentityM(identityMatrix, 0);
        this.useExtension = useMsaaExt;
        this.source = source;
    }

    /**
     * A null or empty name clears the mesh, while a failed load leaves the previous mesh in place.
     */
    public void loadScene(String sourceName) {
        if (sourceName == null || sourceName.isEmpty()) {
            this.sceneMesh = null;
        } else {
            AiScene scene = this.source.loadScene(sourceName);
            if (scene != null) {
                this.sceneMesh = new com.torsano.video.scene.mesh.SceneRenderer(null, scene, null, null);
                // The mesh is placed 25 units along negative z and gets the last size known from
                // resize.
                this.sceneMesh.setTranslation(0, 0, -25);
                this.sceneMesh.setViewport(this.viewWidth, this.viewHeight);
            }
        }
    }

    public void render(FaceInfo faceInfo) {
        if (this.faceScene != null) {
            this.faceScene.render(faceInfo);
        }
        if (this.sceneMesh != null) {
            this.sceneMesh.setConfig(faceInfo);
        }
    }

    /**
     * The size is stored even with no scene or mesh, so a mesh loaded later still receives it.
     */
    public void resize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        if (this.faceScene != null) {
            faceScene.resize(w, h);
        }
        if (this.sceneMesh != null) {
            this.sceneMesh.setViewport(w, h);
        }
    }

    /**
     * Keeps references to the caller's arrays, so later edits to them show up in the next frame.
     */
    public void setInputTexture(int inputTexture, boolean externalTexture, final float[] transformM, final float[] orientationM) {
        this.inputTexture = inputTexture;
        this.inputFlipped = externalTexture;
        this.transformM = transformM;
        this.orientationM = orientationM;
    }

    /** Renders full pipe including video rendering beauty filters, layered geometry and face mapping */
    public void renderFrame(TextureFilter productionFilter, boolean active) {
        // Initialise RenderBuffers if needed
        int[] viewportSize = new int[4];
        // The viewport bound by the caller defines the frame size, and a zero width or height
        // skips drawing entirely.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewportSize, 0);
        int width = viewportSize[2];
        int height = viewportSize[3];
        if (width == 0 || height == 0) {
            return;
        }
        // MSAA needs both the constructor flag and device support.
        boolean useMsaaExt = useExtension && GlRenderBuffer.isSupported();
        int[] values = {0, 0};
        // Remembers the caller's framebuffer and renderbuffer so the final pass draws back into
        // them.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, values, 0);
        GLES20.glGetIntegerv(GLES20.GL_RENDERBUFFER_BINDING, values, 1);
        int oldFbo = values[0];
        int oldRbo = values[1];
        // Rebuilds the buffers on a size change. If any buffer fails, all are released, which
        // leaves frameBuffers null so the next frame tries creation again.
        if (!ensureBuffers(width, height, useMsaaExt)) {
            releaseBuffers(); // Release, so nothing is drawn
            return;
        }
        if (productionFilter == null)
            productionFilter = plainFilter;
        FaceMapping faceMapping = null;
        List<com.torsano.video.scene.mesh.SceneRenderer> occluders = null;
        List<Sticker> stickers = null;
        if (faceScene != null) {
            faceMapping = faceScene.getFaceMapping();
            occluders = faceScene.getOccluders();
            stickers = faceScene.getStickersCopy();
        }
        // No mapping counts as blending, so an active frame without a mapping takes path 1.
        boolean isMappingBlending = faceMapping == null
                || faceMapping.getRenderingMode() == FaceMapping.RenderingMode.FILTER_BLENDING;
        // For example, an active frame whose mapping uses another mode gets path 2, while an
        // inactive frame always gets path 3 whatever the mapping.
        int pathMode = (!active)
                ? 3  // filter is applied only when drawing buffer 2 to screen
                : (isMappingBlending ? 1 : 2);  // 1: mapping first, then filter; 2: filter first, then mapping
        // On these GlTextureFbo buffers getHeight returns the framebuffer name and getWidth the
        // texture name (getTextureId is the backend bit CameraRenderer collects).
        int buffer0Id = frameBuffers[0].getHeight();
        int buffer1Id = frameBuffers[1].getHeight();
        int buffer2Id = frameBuffers[2].getHeight();
        int tex0 = frameBuffers[0].getWidth();
        int tex1 = frameBuffers[1].getWidth();
        int tex2 = frameBuffers[2].getWidth();
        // Render goes to buffer 2 or MSAA storage
        int renderBufferId = (useMsaaExt) ? offscreenBuffers.getFramebufferId() : buffer2Id;
        // Buffer 0 receives the raw input, and only its colour is cleared because it has no depth
        // attachment.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer0Id);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClearDepthf(1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Draw frame into buffer 0
        if (inputFlipped)
            blendFilter.draw(inputTexture, true, transformM, orientationM);
        else
            plainFilter.draw(inputTexture, false, transformM, orientationM);
        // Path 2 filters buffer 0 into buffer 1, then copies buffer 1 into the render target and
        // draws the mapping over it with buffer 1 as the source.
        if (pathMode == 2) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer1Id);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            productionFilter.draw(tex0, false, identityMatrix, identityMatrix);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderBufferId);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            plainFilter.draw(tex1, false, identityMatrix, identityMatrix);
            if (faceMapping != null) {
                faceMapping.render(tex1, false);
            }
        } else {
            // Paths 1 and 3 copy buffer 0 unfiltered and add the mapping; path 1 writes to buffer
            // 1 for filtering next, and path 3 writes straight to the render target.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, (pathMode == 1) ? buffer1Id : renderBufferId);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            plainFilter.draw(tex0, false, identityMatrix, identityMatrix);
            if (faceMapping != null) {
                faceMapping.render(tex0, false);
            }
        }
        // Mapping produces output in buffer1, use it
        if (pathMode == 1) {
            // Path 1's filtered copy lands in the render target, and occluders and stickers then
            // draw over it.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, renderBufferId);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            productionFilter.draw(tex1, false, identityMatrix, identityMatrix);
        }
        // Occluders and stickers draw into the render target on every path, and only stickers
        // whose isVisible is false are drawn.
        renderOccluders(occluders);
        if (stickers != null) {
            for (Sticker sticker : stickers)
                if (!sticker.isVisible())
                    sticker.draw();
        }
        // If we were using an MSAA RenderBuffer, resolve it into buffer 2
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && useMsaaExt) {
            // Blitting at the same size copies the multisampled colour into buffer 2, so tex2
            // holds the finished image on both the MSAA and non-MSAA routes.
            GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, renderBufferId);
            GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, buffer2Id);
            GLES30.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
                    GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
        }

        // Finally render to screen from buffer 2
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFbo);
        // Restores the caller's bindings before the last pass.
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, oldRbo);
        // Clears the caller's target before the final copy.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Restores the viewport read at the start.
        GLES20.glViewport(viewportSize[0], viewportSize[1], viewportSize[2], viewportSize[3]);
        // Path 3 applies the production filter only here, on the final copy; paths 1 and 2 already
        // filtered, so they copy with plainFilter.
        if (pathMode == 3) {
            productionFilter.draw(tex2, false, identityMatrix, identityMatrix);
        } else {
            plainFilter.draw(tex2, false, identityMatrix, identityMatrix);
        }
    }

    /**
     * Draws hidden occluders directly. If any occluder reports visible, the scene mesh is drawn to
     * depth only, and then the visible occluders draw after it.
     */
    private void renderOccluders(List<com.torsano.video.scene.mesh.SceneRenderer> occluders) {
        if (occluders == null || occluders.size() == 0)
            return;
        boolean occlude = false;
        for (com.torsano.video.scene.mesh.SceneRenderer occluder : occluders) {
            if (!occluder.isVisible())
	            occluder.draw();
            else
                occlude = true;
        }
        if (occlude) {
            if (this.sceneMesh != null) {
                // No need to render target color buffer, only depth buffer values for occluded areas
                GLES20.glColorMask(false, false, false, false);
                this.sceneMesh.draw();
                GLES20.glColorMask(true, true, true, true);
            }
            for (com.torsano.video.scene.mesh.SceneRenderer occluder : occluders) {
                if (occluder.isVisible())
	                occluder.draw();
            }
        }
    }

    /**
     * Skips null entries left by a partial build and nulls both fields, so ensureBuffers rebuilds
     * on the next call.
     */
    private void releaseBuffers() {
        if(frameBuffers != null) {
            for (VideoGlBuffer frameBuffer : frameBuffers)
                if (frameBuffer != null)
                    frameBuffer.release();
            frameBuffers = null;
        }
        if(offscreenBuffers != null) {
            offscreenBuffers.release();
            offscreenBuffers = null;
        }
    }

    private boolean ensureBuffers(int width, int height, boolean useMsaaExt) {
        // Rebuilds when the viewport size differs from the stored size or when either buffer set
        // is missing.
        if (width != this.bufferWidth|| height != this.bufferHeight || frameBuffers == null || offscreenBuffers == null) {
            // The size is stored before creation, but a failed build leaves frameBuffers null,
            // which forces another attempt.
            this.bufferWidth = width;
            this.bufferHeight = height;
            releaseBuffers();
            frameBuffers  = new VideoGlBuffer[3];
            offscreenBuffers = new GlRenderBuffer(width, height, true, true);
            for (int i = 0; i < frameBuffers.length; i++) {
                // Only the last index gets depth, so with three buffers that is i == 2.
                boolean depth = (i == frameBuffers.length - 1);
                frameBuffers[i] = VideoGlBuffer.create(3, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, 4, depth);
                // Stops at the first buffer that is not ready, and the caller then releases
                // everything.
                if (!frameBuffers[i].isFrameReady()) {
                    return false;
                }
            }
            // Without MSAA the offscreen buffer stays unprepared and the result is true.
            if (useMsaaExt && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return offscreenBuffers.prepare();
            }
        }
        return true;
    }

}
