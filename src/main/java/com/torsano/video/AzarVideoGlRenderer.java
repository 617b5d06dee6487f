package com.torsano.video;

import android.graphics.Point;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.torsano.util.Logger;

import org.webrtc.RendererCommon;
import org.webrtc.RendererCommon.ScalingType;
import org.webrtc.VideoRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws several video streams into one GLSurfaceView. Each renderer covers a rectangle given in
 * percent of the view (x, y from the top left), is stacked by its z order, and draws its latest
 * frame: YUV frames through three luminance textures, texture frames through their OES texture.
 * A pixels callback set on a renderer receives the RGBA pixels of its area after its next draw.
 */
public class AzarVideoGlRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = AzarVideoGlRenderer.class.getSimpleName();

    public interface PixelsCallback {
        void onPixelsRead(int width, int height, ByteBuffer byteBuffer);
    }

    private static final String VERTEX_SHADER =
            "varying vec2 interp_tc;\n"
            + "attribute vec4 in_pos;\n"
            + "attribute vec4 in_tc;\n"
            + "uniform mat4 texMatrix;\n"
            + "void main() {\n"
            + "    gl_Position = in_pos;\n"
            + "    interp_tc = (texMatrix * in_tc).xy;\n"
            + "}\n";

    private static final String YUV_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 interp_tc;\n"
            + "uniform sampler2D y_tex;\n"
            + "uniform sampler2D u_tex;\n"
            + "uniform sampler2D v_tex;\n"
            + "void main() {\n"
            + "  float y = texture2D(y_tex, interp_tc).r;\n"
            + "  float u = texture2D(u_tex, interp_tc).r - 0.5;\n"
            + "  float v = texture2D(v_tex, interp_tc).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u, 1);\n"
            + "}\n";

    private static final String OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 interp_tc;\n"
            + "uniform samplerExternalOES oes_tex;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(oes_tex, interp_tc);\n"
            + "}\n";

    private static final FloatBuffer FULL_RECTANGLE = floatBuffer(new float[] {-1, -1, 1, -1, -1, 1, 1, 1});
    private static final FloatBuffer FULL_RECTANGLE_TEX = floatBuffer(new float[] {0, 0, 1, 0, 0, 1, 1, 1});

    private final GLSurfaceView surface;
    private final Runnable onSurfaceReady;
    private final List<YuvImageRenderer> renderers = new ArrayList<>();
    private ShaderProgram yuvProgram;
    private ShaderProgram oesProgram;
    private int screenWidth;
    private int screenHeight;

    public AzarVideoGlRenderer(GLSurfaceView surface, Runnable onSurfaceReady) {
        this.surface = surface;
        this.onSurfaceReady = onSurfaceReady;
        surface.setPreserveEGLContextOnPause(true);
        surface.setEGLContextClientVersion(2);
        surface.setRenderer(this);
        surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public VideoRenderer.Callbacks createRenderer(int x, int y, int width, int height, ScalingType scalingType,
            boolean mirror, float frameScale) throws Exception {
        if (x < 0 || x > 100 || y < 0 || y > 100 || width < 0 || width > 100 || height < 0 || height > 100
                || x + width > 100 || y + height > 100) {
            throw new RuntimeException("Incorrect window parameters.");
        }
        YuvImageRenderer renderer = new YuvImageRenderer(x, y, width, height, scalingType, mirror, frameScale);
        synchronized (renderers) {
            renderer.zOrder = renderers.size();
            renderers.add(renderer);
        }
        return renderer;
    }

    public void setRendererLayout(VideoRenderer.Callbacks callbacks, int x, int y, int width, int height,
            ScalingType scalingType, float frameScale, boolean mirror, int zOrder) {
        synchronized (renderers) {
            YuvImageRenderer renderer = (YuvImageRenderer) callbacks;
            renderer.x = x;
            renderer.y = y;
            renderer.width = width;
            renderer.height = height;
            renderer.scalingType = scalingType;
            renderer.frameScale = frameScale;
            renderer.mirror = mirror;
            renderer.zOrder = zOrder;
        }
        surface.requestRender();
    }

    public void setRendererEnabled(VideoRenderer.Callbacks callbacks, boolean enabled) {
        synchronized (renderers) {
            ((YuvImageRenderer) callbacks).enabled = enabled;
        }
        surface.requestRender();
    }

    /** Drops the renderer's pending frame, so it draws nothing until the next frame arrives. */
    public void removeRenderer(VideoRenderer.Callbacks callbacks) {
        ((YuvImageRenderer) callbacks).dropFrame();
        surface.requestRender();
    }

    /** Runs on the GL thread: clears the renderer's area to black. */
    public void clearRenderer(VideoRenderer.Callbacks callbacks) {
        YuvImageRenderer renderer = (YuvImageRenderer) callbacks;
        renderer.dropFrame();
        int[] viewport = renderer.layoutViewport();
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(viewport[0], viewport[1], viewport[2], viewport[3]);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    public void setPixelsCallback(VideoRenderer.Callbacks callbacks, PixelsCallback pixelsCallback) {
        ((YuvImageRenderer) callbacks).pixelsCallback = pixelsCallback;
        surface.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Logger.logDebug(TAG, "onSurfaceCreated");
        // A new EGL context: programs and textures of the old one are gone.
        yuvProgram = new ShaderProgram(VERTEX_SHADER, YUV_FRAGMENT_SHADER);
        oesProgram = new ShaderProgram(VERTEX_SHADER, OES_FRAGMENT_SHADER);
        synchronized (renderers) {
            for (YuvImageRenderer renderer : renderers) {
                renderer.yuvTextures = null;
            }
        }
        GLES20.glClearColor(0, 0, 0, 1);
        if (onSurfaceReady != null) {
            onSurfaceReady.run();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Logger.logDebug(TAG, "onSurfaceChanged: " + width + " x " + height);
        screenWidth = width;
        screenHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        List<YuvImageRenderer> ordered;
        synchronized (renderers) {
            ordered = new ArrayList<>(renderers);
        }
        Collections.sort(ordered, (a, b) -> a.zOrder - b.zOrder);
        for (YuvImageRenderer renderer : ordered) {
            renderer.draw();
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    private class YuvImageRenderer implements VideoRenderer.Callbacks {
        int x;
        int y;
        int width;
        int height;
        ScalingType scalingType;
        boolean mirror;
        float frameScale;
        int zOrder;
        boolean enabled = true;
        volatile PixelsCallback pixelsCallback;
        int[] yuvTextures;
        private VideoRenderer.I420Frame pendingFrame;
        private VideoRenderer.I420Frame lastFrame;

        YuvImageRenderer(int x, int y, int width, int height, ScalingType scalingType, boolean mirror,
                float frameScale) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.scalingType = scalingType;
            this.mirror = mirror;
            this.frameScale = frameScale;
        }

        @Override
        public void renderFrame(VideoRenderer.I420Frame frame) {
            synchronized (this) {
                // Only the newest frame is kept; a frame not yet drawn is given back.
                if (pendingFrame != null) {
                    VideoRenderer.renderFrameDone(pendingFrame);
                }
                pendingFrame = frame;
            }
            surface.requestRender();
        }

        synchronized void dropFrame() {
            if (pendingFrame != null) {
                VideoRenderer.renderFrameDone(pendingFrame);
                pendingFrame = null;
            }
            lastFrame = null;
        }

        /** The layout rectangle in GL window coordinates (origin bottom left): x, y, width, height. */
        int[] layoutViewport() {
            int left = screenWidth * x / 100;
            int top = screenHeight * y / 100;
            int right = screenWidth * (x + width) / 100;
            int bottom = screenHeight * (y + height) / 100;
            return new int[] {left, screenHeight - bottom, right - left, bottom - top};
        }

        void draw() {
            if (!enabled) {
                return;
            }
            VideoRenderer.I420Frame frame;
            VideoRenderer.I420Frame lastFrame;
            synchronized (this) {
                frame = pendingFrame;
                pendingFrame = null;
                if (frame != null && frame.yuvFrame) {
                    uploadYuv(frame);
                }
                if (frame != null) {
                    this.lastFrame = frame;
                }
                lastFrame = this.lastFrame;
            }
            if (lastFrame == null) {
                return;
            }
            int[] layout = layoutViewport();
            if (layout[2] <= 0 || layout[3] <= 0) {
                if (frame != null && !frame.yuvFrame) {
                    VideoRenderer.renderFrameDone(frame);
                }
                return;
            }
            float videoAspect = (float) lastFrame.rotatedWidth() / lastFrame.rotatedHeight();
            Point display = RendererCommon.getDisplaySize(scalingType, videoAspect, layout[2], layout[3]);
            int displayWidth = Math.round(display.x * frameScale);
            int displayHeight = Math.round(display.y * frameScale);
            int viewportX = layout[0] + (layout[2] - displayWidth) / 2;
            int viewportY = layout[1] + (layout[3] - displayHeight) / 2;

            float[] texMatrix = RendererCommon.rotateTextureMatrix(lastFrame.samplingMatrix, lastFrame.rotationDegree);
            texMatrix = RendererCommon.multiplyMatrices(texMatrix,
                    RendererCommon.getLayoutMatrix(mirror, videoAspect, (float) displayWidth / displayHeight));

            GLES20.glViewport(viewportX, viewportY, displayWidth, displayHeight);
            ShaderProgram program = lastFrame.yuvFrame ? yuvProgram : oesProgram;
            program.use();
            if (lastFrame.yuvFrame) {
                if (yuvTextures == null) {
                    return;
                }
                String[] samplers = {"y_tex", "u_tex", "v_tex"};
                for (int i = 0; i < 3; i++) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[i]);
                    GLES20.glUniform1i(program.getLocation(samplers[i]), i);
                }
            } else {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, lastFrame.textureId);
                GLES20.glUniform1i(program.getLocation("oes_tex"), 0);
            }
            int position = program.getLocation("in_pos");
            int texCoord = program.getLocation("in_tc");
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, FULL_RECTANGLE_TEX);
            GLES20.glUniformMatrix4fv(program.getLocation("texMatrix"), 1, false, texMatrix, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(texCoord);
            GlHelper.checkGlError("AzarVideoGlRenderer.draw");

            PixelsCallback callback = pixelsCallback;
            if (callback != null) {
                pixelsCallback = null;
                ByteBuffer pixels = ByteBuffer.allocateDirect(displayWidth * displayHeight * 4);
                GLES20.glReadPixels(viewportX, viewportY, displayWidth, displayHeight, GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, pixels);
                callback.onPixelsRead(displayWidth, displayHeight, pixels);
            }
            if (frame != null && !frame.yuvFrame) {
                VideoRenderer.renderFrameDone(frame);
            }
        }

        private void uploadYuv(VideoRenderer.I420Frame frame) {
            if (yuvTextures == null) {
                yuvTextures = new int[3];
                GLES20.glGenTextures(3, yuvTextures, 0);
                for (int texture : yuvTextures) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                }
            }
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            for (int i = 0; i < 3; i++) {
                int planeWidth = i == 0 ? frame.width : (frame.width + 1) / 2;
                int planeHeight = i == 0 ? frame.height : (frame.height + 1) / 2;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[i]);
                // Rows padded past the plane width are packed first, so the texture is as wide as the plane.
                ByteBuffer plane = frame.yuvPlanes[i];
                if (frame.yuvStrides[i] > planeWidth) {
                    plane = packPlane(plane, frame.yuvStrides[i], planeWidth, planeHeight);
                }
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, planeWidth,
                        planeHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
            }
            VideoRenderer.renderFrameDone(frame);
        }

        private ByteBuffer packPlane(ByteBuffer plane, int stride, int planeWidth, int planeHeight) {
            ByteBuffer source = plane.duplicate();
            ByteBuffer packed = ByteBuffer.allocateDirect(planeWidth * planeHeight);
            for (int row = 0; row < planeHeight; row++) {
                source.limit(row * stride + planeWidth);
                source.position(row * stride);
                packed.put(source);
            }
            packed.rewind();
            return packed;
        }
    }
}
