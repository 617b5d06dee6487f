/*
 * Draws a tracked face as a triangle mesh in up to three GL passes: the source frame redrawn
 * through a warped mesh, an optional mask image laid on the same mesh, and optional debug points
 * and lines. On each frame, render builds the shader programs and GL buffers on first use and asks
 * the warper for displaced landmark positions. It packs those positions with texture coordinates
 * into one interleaved vertex buffer, which every pass shares with a single static index buffer.
 * setSize must run before render so that the projection matrix exists, and setFaceData supplies
 * the face. release queues deletion of GL objects on the view's GL thread and resets the fields so
 * the next render builds them again.
 */
package com.torsano.video.scene.facemap;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.torsano.video.GlHelper;
import com.torsano.video.scene.AnimatedImageTexture;
import com.torsano.video.scene.SceneProvider;
import com.torsano.video.ShaderProgram;
import com.torsano.video.tracking.FaceInfo;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Deforms the source image and maps mask images onto captured face landmarks.
 */
public class FaceMapping {
    public enum RenderingMode {
        FILTER_BLENDING,
        NO_BLENDING,

        ;

        /**
         * Maps lowercase keys without separators to the constants; sized for the two entries.
         */
        private static android.support.v4.util.ArrayMap<String, RenderingMode> lookup = new android.support.v4.util.ArrayMap<>(2);
        static {
            lookup.put("filterblending", FILTER_BLENDING);
            lookup.put("noblending", NO_BLENDING);
        }
    }

    /**
     * GL buffer names, where -1 means not yet generated; if either is -1, uploadIndices creates
     * both on its next call.
     */
    private int vertexBufferId = -1;
    private int indexBufferId = -1;
    /**
     * Set once initPrograms has run, even if a shader failed to build; cleared when the texture
     * mode changes or on release, so the programs are built again.
     */
    private boolean initialized;
    private AnimatedImageTexture maskTexture;
    private String maskTextureName;
    /**
     * Turns the raw landmarks into the warped position pairs that fillDeformVertices and
     * fillDebugVertices read at 2i and 2i+1.
     */
    private FaceMeshWarper deformer;
    private RenderingMode renderingMode;
    private boolean drawPoints;
    private boolean drawWireframe;
    /**
     * Chooses the sampler type in the deform fragment shader and the bind target in renderDeform.
     */
    private boolean externalTexture;
    /**
     * Seven floats (28 bytes) per vertex: position x, y and z=1, mask texture u and v, then the
     * warped position divided by the viewport size, which serves as the source-frame texture
     * coordinate.
     */
    private FloatBuffer deformVertices;

    /**
     * Per-vertex mesh data for vertex i: texture coordinates and base offsets as pairs at 2i and
     * 2i+1, a highlight flag at i, and a triangle list of indices into those vertices.
     */
    private float[] texCoords;
    private float[] basePositions;
    private boolean[] highlighted;
    private short[] indices;

    private ShaderProgram maskProgram;
    private ShaderProgram deformProgram;

    private float[] rotateMatrix;

    private SceneProvider scene;
    private int width;
    private int height;
    /**
     * Orthographic projection from pixel space to clip space; it is rebuilt by setSize.
     */
    private float[] projectionMatrix;
    private FaceInfo faceData;

    private ShaderProgram debugProgram;
    /**
     * Twelve floats (48 bytes) per vertex: position (3), wireframe colour (4), point colour (4)
     * and point radius (1).
     */
    private FloatBuffer debugVertices;

    public void setFaceData(FaceInfo faceData) {
        this.faceData = faceData;
    }

    private void initPrograms() {
        if (!initialized) {
            try {
                // Both mesh vertex shaders rotate the texture coordinate about (0.5, 0.5) using
                // the upper-left 2x2 of rotateM, so the rotation has no effect on the texture's
                // centre.
                maskProgram = new ShaderProgram(
                    // vertex shader
                    "precision mediump float;\n" +
                    "attribute vec3 vPosition;\n" +
                    "attribute vec2 tCoord;\n" +
                    "uniform mat4 transformM;\n" +
                    "uniform mat4 rotateM;\n" +
                    "varying vec2 TexCoord;\n" +
                    "void main() {\n" +
                    "   gl_Position = transformM * vec4(vPosition, 1.0);\n" +
                    "   TexCoord = (mat2(rotateM) * (tCoord.xy - vec2(0.5))) + vec2(0.5);\n" +
                    "}",

                    // fragment shader
                    "precision mediump float;\n" +
                    "uniform sampler2D texture;\n" +
                    "varying vec2 TexCoord;\n" +
                    "void main() {\n" +
                    "   gl_FragColor = texture2D(texture, TexCoord);\n" +
                    "}");

                deformProgram = new ShaderProgram(
                    // vertex shader
                    "precision mediump float;\n" +
                    "attribute vec3 vPosition;\n" +
                    "attribute vec2 tCoord;\n" +
                    "uniform mat4 transformM;\n" +
                    "uniform mat4 rotateM;\n" +
                    "varying vec2 TexCoord;\n" +
                    "void main() {\n" +
                    "   gl_Position = transformM * vec4(vPosition, 1.0);\n" +
                    "   TexCoord = (mat2(rotateM) * (tCoord.xy - vec2(0.5))) + vec2(0.5);\n" +
                    "}",

                    // fragment shader
                    externalTexture ?
                        "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "uniform samplerExternalOES texture;\n" +
                        "varying vec2 TexCoord;\n" +
                        "void main() {\n" +
                        "   gl_FragColor = texture2D(texture, TexCoord);\n" +
                        "}" :

                        "precision mediump float;\n" +
                        "uniform sampler2D texture;\n" +
                        "varying vec2 TexCoord;\n" +
                        "void main() {\n" +
                        "   gl_FragColor = texture2D(texture, TexCoord);\n" +
                        "}");

                debugProgram = new ShaderProgram(
                    // vertex shader
                    "precision mediump float;\n" +
                    "attribute vec4 attrPosition;\n" +
                    "attribute float attrRadius;\n" +
                    "attribute vec4 attrColor;\n" +
                    "uniform mat4 uniTransformM;\n" +
                    "varying vec4 color;\n" +
                    "void main() {\n" +
                    "   color = attrColor;\n" +
                    "   gl_PointSize = 2.0 * attrRadius;\n" +
                    "   gl_Position = uniTransformM * attrPosition;\n" +
                    "}",

                    // fragment shader
                    "precision mediump float;\n" +
                    "varying vec4 color;\n" +
                    "void main() {\n" +
                    "   gl_FragColor = color;\n" +
                    "}");
            }

            catch (Exception e) {
                // An exception stops the later programs from being built; on a first build they
                // stay null, and render then skips drawing. Because initialized is still set, the
                // build is not tried again until the flag is cleared.
                e.printStackTrace();
            }

            initialized = true;
        }
    }

    private void updateProjection() {
        // x=0 maps to -1 and x=width to +1, and y maps the same way with height; depth covers -1
        // to 1.
        projectionMatrix = new float[16];
        Matrix.orthoM(projectionMatrix, 0,
            0, width,
            0, height,
            -1f, 1f);
    }

    /**
     * Generates both buffers together when either is missing and uploads the indices once as
     * static data; the render passes supply the vertex buffer's contents each time they draw.
     */
    private void uploadIndices() {
        if (indexBufferId == -1 || vertexBufferId == -1) {
            final int[] buffers = new int[2];

            GLES20.glGenBuffers(2, buffers, 0);

            // Upload indices
            indexBufferId = buffers[0];
            vertexBufferId = buffers[1];
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);

            ShortBuffer buffer = GlHelper.createShortBuffer(indices);
            // The size is in bytes, two per short index.
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffer.capacity() * 2,
                                buffer, GLES20.GL_STATIC_DRAW);

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GlHelper.checkGlError("Indices Buffer");
        }
    }

    public RenderingMode getRenderingMode() {
        return renderingMode;
    }

    /**
     * Must be called before the first render, since projectionMatrix is only built here.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        updateProjection();
    }

    /** Fills vertex buffer with the deformed mesh data */
    private void fillDeformVertices(float[] deformed) {
        // Each vertex is its base offset rotated by eulerZ - 90 degrees (the constant converts
        // degrees to radians), scaled by the face size and moved to its warped position. Example:
        // eulerZ 90 gives angle 0, cos 1 and sin 0, so the base pair (b0, b1) becomes (b1, b0).
        // With size 50 and warped point (200, 300), the vertex is (50*b1 + 200, 50*b0 + 300).
        float scale = faceData.size;
        float angle = (float) (0.017453292519943295 * (faceData.eulerZ - 90));
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);

        // The vertex count comes from the warper output, so basePositions and texCoords must hold
        // at least that many pairs, and deformVertices must have room for seven floats per pair.
        for (int i = 0; i < deformed.length / 2; ++i) {
            // Calculate final vertex position
            float x = (cosA * basePositions[2*i + 1] - sinA * basePositions[2*i]);
            float y = (sinA * basePositions[2*i + 1] + cosA * basePositions[2*i]);

            x = x * scale + deformed[2*i];
            y = y * scale + deformed[2*i + 1];

            // Write values to the buffer
            deformVertices.put(x);
            deformVertices.put(y);
            deformVertices.put(1f);
            deformVertices.put(texCoords[2*i]);
            deformVertices.put(texCoords[2*i + 1]);
            // Dividing the warped pixel position by the viewport size gives a 0..1 coordinate into
            // the source frame; for example, 200 with width 800 gives 0.25.
            deformVertices.put(deformed[2*i] / width);
            deformVertices.put(deformed[2*i + 1] / height);
        }

        ((Buffer) deformVertices).position(0);
    }

    /** Fills vertex buffer with the debug mesh data */
    private void fillDebugVertices(float[] deformed) {
        // Places each vertex exactly as fillDeformVertices does; only the attributes that follow
        // the position differ.
        float scale = faceData.size;
        float angle = (float) (0.017453292519943295 * (faceData.eulerZ - 90));
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);

        for (int i = 0; i < deformed.length / 2; ++i) {
            // Calculate final vertex position
            float x = (cosA * basePositions[2*i + 1] - sinA * basePositions[2*i]);
            float y = (sinA * basePositions[2*i + 1] + cosA * basePositions[2*i]);

            x = x * scale + deformed[2*i];
            y = y * scale + deformed[2*i + 1];

            // Write values to the buffer
            debugVertices.put(x);
            debugVertices.put(y);
            debugVertices.put(1f);
            // Wireframe colour, which renderDebug reads at byte offset 12.
            debugVertices.put(0.2f);
            debugVertices.put(0.1f);
            debugVertices.put(0.5f);
            debugVertices.put(0.8f);

            // Point colour and radius, read at offsets 28 and 44. Highlighted vertices are red
            // with radius 8 (16-pixel points); the rest are green with radius 3 (6-pixel points).
            if (highlighted[i]) {
                debugVertices.put(1.1f);
                debugVertices.put(0.1f);
                debugVertices.put(0.1f);
                debugVertices.put(1f);
                debugVertices.put(8f);
            }
            else {
                debugVertices.put(0.1f);
                debugVertices.put(1.0f);
                debugVertices.put(0.1f);
                debugVertices.put(1f);
                debugVertices.put(3f);
            }

        }

        ((Buffer) debugVertices).position(0);
    }

    /**
     * Draws one frame for the current face data and does nothing when there is no face or no
     * landmarks. It issues GL calls, so it needs a current GL context.
     */
    public final void render(int sourceTexture, boolean externalTexture) {
        if (faceData != null && faceData.landmarks != null) {
            // Check for texture usage mode change
            if (this.externalTexture != externalTexture) {
                this.externalTexture = externalTexture;

                // Clear initialization flag, causing the shader programs to be rebuilt.
                initialized = false;
            }

            initPrograms();
            // If any program failed to build, the frame stops before any buffer is touched.
            if (maskProgram == null || deformProgram == null || debugProgram == null) {
                return;
            }
            uploadIndices();

            // The warped array feeds both the mesh passes and the debug pass, so it is computed
            // once per frame.
            float shaderData[] = deformer.warp(faceData.landmarks);

            fillDeformVertices(shaderData);
            float faceRotate[] = new float[16];

            // Rotation about the z axis by faceData.rotation degrees. Each pass combines it with
            // the projection, and renderDeform also sends it to the shader to rotate texture
            // coordinates.
            Matrix.setRotateM(faceRotate, 0, faceData.rotation, .0f, .0f, 1.0f);

            // The deformed source is drawn first so that the mask blends over it.
            renderDeform(sourceTexture, faceRotate);
            renderMask(faceRotate);

            if (drawWireframe || drawPoints) {
                fillDebugVertices(shaderData);
                renderDebug(faceRotate);
            }
        }
    }

    /**
     * Redraws the source frame through the warped mesh. Positions come from byte offset 0 and
     * source texture coordinates from offset 20 (the normalized warped positions) of each 28-byte
     * vertex.
     */
    private void renderDeform(int sourceTexture, float[] faceRotate) {
        if (basePositions != null && sourceTexture >= 0) {
            deformProgram.use();

            int transformMLoc = deformProgram.getLocation("transformM");
            int texLoc = deformProgram.getLocation("texture");
            int posLoc = deformProgram.getLocation("vPosition");
            int coordLoc = deformProgram.getLocation("tCoord");
            int rotLoc = deformProgram.getLocation("rotateM");

            float cumulativeMatrix[] = new float[16];

            // multiplyMM computes faceRotate times projection, so each vertex is projected to clip
            // space first and then rotated about the clip-space origin, the viewport centre.
            Matrix.multiplyMM(cumulativeMatrix, 0, faceRotate, 0, projectionMatrix, 0);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);

            // The source colour is added at full weight over the destination scaled by one minus
            // source alpha, the blend used for premultiplied-alpha colour.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glUniformMatrix4fv(transformMLoc, 1, false, cumulativeMatrix, 0);
            GLES20.glUniformMatrix4fv(rotLoc, 1, false, faceRotate, 0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
            // Uploads the whole vertex array again on each pass as stream data, at four bytes per
            // float.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, deformVertices.capacity() * 4,
                                deformVertices, GLES20.GL_STREAM_DRAW);

            GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 28, 0);
            GLES20.glEnableVertexAttribArray(posLoc);

            GLES20.glVertexAttribPointer(coordLoc, 2, GLES20.GL_FLOAT, false, 28, 20);
            GLES20.glEnableVertexAttribArray(coordLoc);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES :
                GLES20.GL_TEXTURE_2D, sourceTexture);
            GLES20.glUniform1i(texLoc, 0);

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, 0);

            GLES20.glDisableVertexAttribArray(coordLoc);
            GLES20.glDisableVertexAttribArray(posLoc);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glBindTexture(externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES :
                GLES20.GL_TEXTURE_2D, 0);

            GLES20.glDisable(GLES20.GL_BLEND);

            GlHelper.checkGlError("FaceMapping.renderDeform()");
        }
    }

    /**
     * Draws the mask image on the same mesh, reading texture coordinates from offset 12
     * (texCoords) instead. The mask is loaded through the scene on first use; if loading fails,
     * nothing is drawn and the load is tried again next frame.
     */
    private void renderMask(float[] faceRotate) {
        if (maskTextureName != null && scene != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            if (maskTexture == null) {
                AnimatedImageTexture texture = scene.createSession();

                if (texture.load(maskTextureName, 0)) {
                    maskTexture = texture;
                }
                else return;
            }

            // The animated texture is advanced on every drawn frame before its current texture
            // name is read.
            maskTexture.advance();
            int maskTex = maskTexture.getTexture();

            maskProgram.use();

            int transformMLoc = maskProgram.getLocation("transformM");
            int texLoc = maskProgram.getLocation("texture");
            int posLoc = maskProgram.getLocation("vPosition");
            int coordLoc = maskProgram.getLocation("tCoord");
            int rotLoc = maskProgram.getLocation("rotateM");

            float[] cumulativeMatrix = new float[16];

            Matrix.multiplyMM(cumulativeMatrix, 0, faceRotate, 0, projectionMatrix,0 );
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glUniformMatrix4fv(transformMLoc, 1, false, cumulativeMatrix, 0);
            GLES20.glUniformMatrix4fv(rotLoc, 1, false, rotateMatrix, 0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, deformVertices.capacity() * 4,
                                deformVertices, GLES20.GL_STREAM_DRAW);

            GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 28, 0);
            GLES20.glEnableVertexAttribArray(posLoc);

            GLES20.glVertexAttribPointer(coordLoc, 2, GLES20.GL_FLOAT, false, 28, 12);
            GLES20.glEnableVertexAttribArray(coordLoc);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTex);
            GLES20.glUniform1i(texLoc, 0);

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, 0);

            GLES20.glDisableVertexAttribArray(coordLoc);
            GLES20.glDisableVertexAttribArray(posLoc);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            GLES20.glDisable(GLES20.GL_BLEND);

            GlHelper.checkGlError("FaceMapping.renderMask()");
        }
    }

    /**
     * Draws debug overlays from the 48-byte debugVertices records, using the same face rotation
     * and projection as the mesh passes.
     */
    private void renderDebug(float[] faceRotate) {
        debugProgram.use();

        int cumulativeLoc = debugProgram.getLocation("uniTransformM");
        int radLoc = debugProgram.getLocation("attrRadius");
        int clrLoc = debugProgram.getLocation("attrColor");
        int posLoc = debugProgram.getLocation("attrPosition");

        // Each vertex takes twelve floats, so capacity / 12 is the vertex count.
        int facePointCount = debugVertices.capacity() / 12;
        float cumulativeMatrix[] = new float[16];

        Matrix.multiplyMM(cumulativeMatrix, 0, faceRotate, 0, projectionMatrix, 0);
        // Makes sure the buffers exist; this does nothing when render has already created them.
        uploadIndices();
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniformMatrix4fv(cumulativeLoc, 1, false, cumulativeMatrix, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, debugVertices.capacity() * 4,
                            debugVertices, GLES20.GL_STREAM_DRAW);

        GLES20.glVertexAttribPointer(posLoc, 3, GLES20.GL_FLOAT, false, 48, 0);
        GLES20.glEnableVertexAttribArray(posLoc);

        GLES20.glVertexAttribPointer(radLoc, 1, GLES20.GL_FLOAT, false, 48, 44);
        GLES20.glEnableVertexAttribArray(radLoc);

        // GL_LINE_LOOP joins consecutive entries of the index list into one closed line, drawn in
        // the wireframe colour at offset 12.
        if (drawWireframe) {
            GLES20.glVertexAttribPointer(clrLoc, 4, GLES20.GL_FLOAT, false, 48, 12);
            GLES20.glEnableVertexAttribArray(clrLoc);

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            GLES20.glDrawElements(GLES20.GL_LINE_LOOP, indices.length, GLES20.GL_UNSIGNED_SHORT, 0);
        }

        // Points use the same colour attribute but read the point colour at offset 28;
        // gl_PointSize is twice the radius read at offset 44.
        if (drawPoints) {
            GLES20.glVertexAttribPointer(clrLoc, 4, GLES20.GL_FLOAT, false, 48, 28);
            GLES20.glEnableVertexAttribArray(clrLoc);

            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, facePointCount);
        }

        GLES20.glDisableVertexAttribArray(posLoc);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glDisable(GLES20.GL_BLEND);

        GlHelper.checkGlError("FaceMapping.renderDebug()");
    }

    /**
     * Clears the fields at once, so a later render generates fresh buffers and reloads the mask.
     * Deletion of the captured old names is deferred to the GL thread, where the context is
     * current.
     */
    private void releaseBuffers(GLSurfaceView view) {
        // Release native buffers
        final int indexBufferId = this.indexBufferId;
        final int vertexBufferId = this.vertexBufferId;
        final AnimatedImageTexture maskTexture = this.maskTexture;

        this.indexBufferId = -1;
        this.vertexBufferId = -1;
        this.maskTexture = null;

        view.queueEvent(() -> {
            // Release images
            if (maskTexture != null) {
                maskTexture.release();
            }

            // Release buffers
            if (indexBufferId != -1) {
                GLES20.glDeleteBuffers(1, new int[]{indexBufferId}, 0);
            }
            if (vertexBufferId != -1) {
                GLES20.glDeleteBuffers(1, new int[]{vertexBufferId}, 0);
            }
        });
    }

    /**
     * Queues the release of all GL objects on the view's GL thread and does nothing when view is
     * null. Clearing initialized makes the next render build the programs again.
     */
    public void release(GLSurfaceView view) {
        if (view != null) {
            // Reset buffers
            releaseBuffers(view);

            if (initialized) {
                // Release shader programs on the GL thread
                if (maskProgram != null) {
                    view.queueEvent(maskProgram::dispose);
                }

                if (deformProgram != null) {
                    view.queueEvent(deformProgram::dispose);
                }

                if (debugProgram != null) {
                    view.queueEvent(debugProgram::dispose);
                }

                // Drop shader program references
                maskProgram = null;
                deformProgram = null;
                debugProgram = null;

                // Reset initialization flag
                initialized = false;
            }
        }
    }

}
