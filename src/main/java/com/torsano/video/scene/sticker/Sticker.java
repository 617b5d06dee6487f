package com.torsano.video.scene.sticker;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.torsano.video.ShaderProgram;
import com.torsano.video.scene.AnimatedImageTexture;
import com.torsano.video.scene.SceneProvider;
import com.torsano.video.scene.facemap.FacePivotInfo;
import com.torsano.video.tracking.FaceInfo;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * A single scene component to be drawn as a textured quad.
 */

public class Sticker {
    private static final String TAG = Sticker.class.getSimpleName();


    /**
     * Near and far planes of the orthographic projection.
     */
    private static final float DEFAULT_DIST_NEAR = -500.0f;
    private static final float DEFAULT_DIST_FAR = 500.0f;

    private int layerIndex;
    /**
     * True once the shader program has been created.
     */
    private boolean initialized;
    /**
     * The texture manager instance to use by the Sticker.
     */
    private SceneProvider textureManager;
    /**
     * Whether the sticker is shown.
     */
    private boolean visible;
    /**
     * The animated texture used to draw the contents of this scene item
     */
    AnimatedImageTexture texture;
    /**
     * The shader program used to draw the scene item on the texture.
     */
    private ShaderProgram program;
    /**
     * The vertex buffer holding the quad positions.
     */
    private FloatBuffer vertexBuffer;
    /**
     * The width of the surface.
     */
    private int viewWidth;
    /**
     * The height of the surface.
     */
    private int viewHeight;
    /**
     * The width of the sticker image.
     */
    int imageWidth;
    /**
     * The height of the sticker image.
     */
    int imageHeight;
    /**
     * The X offset in pixels to adjust the position of static sticker pinned to a non-face location
     */
    private int offsetX;
    /**
     * The Y offset in pixels to adjust the position of static sticker pinned to a non-face location
     */
    private int offsetY;
    /**
     * The sticker path.
     */
    String path;
    /**
     * The surface projection matrix.
     */
    private float[] projectionMatrix;
    /**
     * Sticker anchor X offset, applied after scaling in face-tracking mode.
     */
    private float anchorX;
    /**
     * Sticker anchor Y offset, applied after scaling in face-tracking mode.
     */
    private float anchorY;
    /**
     * Sticker size divisor to control Sticker size scaling to fit face.
     */
    private int sizeDivisor;
    /**
     * The pivot info. This will determine how the sticker is translated as the face moves.
     */
    private FacePivotInfo pivotInfo;
    /**
     * The current face state for the active face.
     */
    private FaceInfo faceInfo;
    /**
     * The z translation applied to the sticker in face-tracking mode.
     */
    private int depth;
    /**
     * Flags enabling rotation about x, y and/or z by the face's Euler angles in face-tracking mode.
     */
    private int flipFlags;
    /**
     * The scale type for the sticker.
     */
    private ScaleType scaleType;

    public enum ScaleType {
        CENTER_CROP,
        CENTER_INSIDE,
        FIT_XY;

        private static Map<String, ScaleType> nameToType = new HashMap<String, ScaleType>(3);

        static {
            nameToType.put("centercrop", CENTER_CROP);
            nameToType.put("centerinside", CENTER_INSIDE);
            nameToType.put("fitxy", FIT_XY);
        }
    }

    /**
     * Gets the layer index for the sticker.
     *
     * @return the layer index.
     */
    public int getLayerIndex() {
        return layerIndex;
    }


    public FacePivotInfo getPivotInfo() { return pivotInfo; }


    /**
     * Sets the rendered size of the Sticker in the parent's coordinate space.
     *
     * @param width  The width of the Sticker.
     * @param height The height of the Sticker.
     * @return the Sticker to allow chaining.
     */
    public Sticker setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // projectionMatrix exists only after this call, so setSize must run before the first draw.
        updateProjection();
        return this;
    }

    /**
     * Sets the current info for the detected face.
     *
     * @param faceInfo the landmark state for the face.
     */
    public Sticker setFaceInfo(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
        return this;
    }

    /**
     * Creates the shader program for rendering the Sticker, once.
     * <p/>
     * Note: This should be invoked from within the OpenGL event thread
     */
    private void initProgram() {
        if (!initialized) {
            try {
                // Quad positions are expected in -0.5..0.5: the vertex shader adds 0.5 to get
                // texture coordinates from 0 to 1.
                program = new ShaderProgram(
                        "precision mediump float;\n" +
                        "attribute vec2 aPosition;\n" +
                        "uniform mat4 uTransformM;\n" +
                        "\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "\n" +
                        "void main(){\n" +
                        "\tgl_Position = uTransformM * vec4(aPosition, 0.0, 1.0);\n" +
                        "\tvTextureCoord = aPosition + vec2(0.5);\n" +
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This runs once; release clears initialized so that a later draw builds a new
            // program.
            initialized = true;
        }
    }

    /**
     * Maps x 0..viewWidth and y 0..viewHeight to clip space with the origin at the bottom left.
     * Eye-space z from -500 to 500 stays inside the clip volume.
     */
    private void updateProjection() {
        projectionMatrix = new float[16];
        Matrix.orthoM(projectionMatrix, 0, 0, viewWidth, 0, viewHeight, DEFAULT_DIST_NEAR, DEFAULT_DIST_FAR);
    }

    /**
     * Draws the face sticker for the current frame.
     * <p/>
     * Note: This should be invoked from within the OpenGL event thread
     */
    public final void draw() {
        // This runs before the checks below, so the texture advances on every draw, even when
        // nothing is drawn.
        releaseIfStale();
        // Face-tracked stickers draw only when a face is set. pivotInfo must not be null, even for
        // stationary stickers.
        if(hasPath() && (pivotInfo.getPivotType()== FacePivotInfo.PivotType.NONE || faceInfo != null)) {
            initProgram();
            if (program == null) {
                return;
            }
            program.use();
            int uMatrixHandle = program.getLocation("uTransformM");
            float[] transform = new float[16];

            // If using face tracking
            if(pivotInfo.getPivotType()!= FacePivotInfo.PivotType.NONE) {
                PointF p = pivotInfo.computePivot(faceInfo);
                if(p == null) {
                    hide();
                    return;
                }
                float originX = p.x;
                float originY = p.y;
                float[] orientation = new float[16];
                Matrix.setRotateM(orientation, 0 ,faceInfo.rotation, 0.0f ,0.f ,1.f);
                // orientation sits to the left of the projection, so faceInfo.rotation turns the
                // projected result about the view centre, not about the pivot.
                Matrix.multiplyMM(transform, 0, orientation, 0, projectionMatrix, 0);
                // Matrix calls post-multiply, so the steps below act on a vertex in reverse order:
                // image size first, then anchor and depth, face scale, rotations, and this pivot
                // translation last.
                Matrix.translateM(transform, 0, originX, originY, 0f);
                float eulerZ = faceInfo.eulerZ;
                float eulerX = faceInfo.eulerX;
                float eulerY = faceInfo.eulerY;
                float scale = faceInfo.size / sizeDivisor;
                float w = imageWidth;
                float h = imageHeight;
                if ((flipFlags & 1) == 1) {
                    Matrix.rotateM(transform, 0, eulerX, 1.0f, 0f, 0f);
                }
                if ((flipFlags & 2) == 2) {
                    Matrix.rotateM(transform, 0, eulerY, 0.0f, 1.0f, 0f);
                }
                if ((flipFlags & 4) == 4) {
                    Matrix.rotateM(transform, 0, eulerZ, 0.0f, 0.0f, 1.0f);
                } else {
                    // Without bit 4, the z rotation is 90 - rotation degrees instead of eulerZ.
                    Matrix.rotateM(transform, 0, -faceInfo.rotation + 90 ,0.0f , 0.0f, 1f);
                }

                // Anchor offsets come later in the chain, so this scale multiplies them. With size
                // 300 and sizeDivisor 100, anchorX = 10 shifts by 30 px before rotation. z is not
                // scaled, so depth is not.
                Matrix.scaleM(transform, 0, scale, scale, 1.0f);
                Matrix.translateM(transform, 0, anchorX, anchorY, depth);
                // The negative width mirrors the quad horizontally while sizing it to the image.
                Matrix.scaleM(transform, 0, -w, h, 1.0f);
            } else {
                // Stickers using stationary non-face paths
                int orientedWidth = viewHeight;
                // Width and height are swapped because this path turns the quad 90 degrees, so the
                // sticker's width runs along the view's height.
                int orientedHeight = viewWidth;
                if (!scaleType.equals(ScaleType.FIT_XY)) {
                    // widthRatio is the image aspect and heightRatio the aspect of the rotated
                    // view. For a 100 x 200 image in a 1080 x 1920 view, CENTER_CROP gives 1920 x
                    // 3840, overflowing the 1080 side. CENTER_INSIDE gives 540 x 1080, inside 1920
                    // x 1080. Adding 0.5 rounds to the nearest pixel.
                    float widthRatio = (float) imageWidth / (float) imageHeight;
                    float heightRatio = (float) viewHeight / (float) viewWidth;
                    if (scaleType.equals(ScaleType.CENTER_CROP)) {
                        if (heightRatio > widthRatio) {
                            orientedWidth = viewHeight;
                            orientedHeight = (int) ((float) viewHeight / widthRatio + 0.5);
                        } else {
                            orientedWidth = (int) ((float) viewWidth * widthRatio + 0.5);
                            orientedHeight = viewWidth;
                        }
                    } else if (scaleType.equals(ScaleType.CENTER_INSIDE)) {
                        if (heightRatio > widthRatio) {
                            orientedWidth = (int) ((float) viewWidth * widthRatio + 0.5);
                            orientedHeight = viewWidth;
                        } else {
                            orientedWidth = viewHeight;
                            orientedHeight = (int) ((float) viewHeight / widthRatio + 0.5);
                        }
                    }
                }
                // Integer halves drop the odd pixel: 1921 gives 960.
                float centerX = viewHeight / 2;
                float centerY = viewWidth / 2;
                float translateX = -offsetX;
                float translateY = offsetY;
                translateX += centerX;
                translateY += centerY;

                // transform starts as a translated copy of projectionMatrix, so its all-zero start
                // does not matter. The three steps turn 90 degrees about the view centre, placing
                // (viewHeight / 2, viewWidth / 2) of the rotated frame on that centre, so zero
                // offsets centre the sticker.
                Matrix.translateM(transform, 0, projectionMatrix, 0, viewWidth / 2, viewHeight / 2, .0f);
                Matrix.rotateM(transform, 0, 90.f, 0.f, 0.0f, 1.f);
                Matrix.translateM(transform, 0, -viewHeight / 2, -viewWidth / 2, .0f);
                Matrix.translateM(transform, 0, translateX, translateY, 0f);
                Matrix.scaleM(transform, 0, -orientedWidth, orientedHeight, 1.0f);
            }
            GLES20.glUniformMatrix4fv(uMatrixHandle, 1, false, transform, 0);
            bindTexture();
            GLES20.glEnable(GLES20.GL_BLEND);
            // This blend assumes colours premultiplied by alpha; straight-alpha images come out
            // brighter at translucent edges.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            drawQuad(program.getLocation("aPosition"));
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    private boolean hasPath() {
        return !TextUtils.isEmpty(path);
    }

    /**
     * Marks the sticker as visible when the texture cannot advance.
     */
    private void releaseIfStale() {
        if(texture != null) {
            if(texture.advance() == false) {
                show();
            }
        }
    }

    /**
     * Loads the texture if needed and binds it to texture unit 0.
     *
     */
    private void bindTexture() {
        // Without a textureManager, nothing is loaded or bound here.
        if (textureManager != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            if (texture == null) {
                AnimatedImageTexture texture = textureManager.createSession();
                // On a failed load the field stays null, so the next draw creates another session
                // and retries.
                if (!texture.load(path, layerIndex)) {
                    return;
                }
                this.texture = texture;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexture());
        }
    }

    private void drawQuad(int aTexturePos) {
        // Stride 0 means packed x,y pairs; the strip reads four of them, 8 floats, from
        // vertexBuffer.
        GLES20.glVertexAttribPointer(aTexturePos, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aTexturePos);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aTexturePos);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void hide() {
        this.visible = false;
    }

    /**
     * GLSurfaceView.queueEvent runs the releases on the GL thread. The fields are cleared at once
     * so a later draw loads a new texture and program. With a null view, nothing is released.
     */
    public void release(GLSurfaceView surfaceView) {
        if (surfaceView != null) {
            if (texture != null) {
                surfaceView.queueEvent(StickerTextureReleaser.create(texture));
                texture = null;
            }
            if (program != null) {
                surfaceView.queueEvent(StickerProgramReleaser.create(program));
                program = null;
            }
            initialized = false;
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    void show() {
        this.visible = true;
    }
}
