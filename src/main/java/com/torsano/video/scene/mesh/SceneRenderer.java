/*
 * Places an assimp-loaded model over a tracked face and draws it with OpenGL ES 2.0. setViewport
 * builds an orthographic projection in pixel units. setConfig supplies the current face data, and
 * draw turns the face pivot, size and Euler angles into a model matrix for the inner renderer. The
 * view-projection matrix is rebuilt only when the face rotation changes or the viewport is
 * resized. queueDraw posts a task to the GL view's queue that calls release on the inner scene.
 */
package com.torsano.video.scene.mesh;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.torsano.video.scene.SceneProvider;
import com.torsano.video.scene.dto.LightInfo;
import com.torsano.video.scene.facemap.FaceAction;
import com.torsano.video.scene.facemap.FacePivotInfo;
import com.torsano.video.tracking.FaceInfo;

import jassimp.AiScene;

import java.util.List;

public class SceneRenderer {
    private final com.torsano.video.scene.assimp.SceneRenderer scene;
    private FacePivotInfo pivotInfo;

    /**
     * Rotation used for the last view-projection. It starts at -1 so the first draw, or the first
     * draw after a resize, always rebuilds that matrix.
     */
    private int lastRotation;
    private float[] projection;
    private FaceInfo config;

    private int viewWidth;
    private int viewHeight;
    private boolean visible = true;
    /**
     * Offset applied last in draw, so it is measured in the model's own scaled and rotated space.
     */
    private float translateX, translateY, translateZ;

    public SceneRenderer (SceneProvider sceneProvider, AiScene aiScene, String resPath, List<LightInfo> lights) {
        scene = new com.torsano.video.scene.assimp.SceneRenderer(sceneProvider, aiScene, resPath, lights);
        pivotInfo = new FacePivotInfo(FacePivotInfo.PivotType.FACE_CENTER, FaceAction.ActionType.NONE);
        lastRotation = -1;
        viewWidth = viewHeight = 0;
    }

    public void setTranslation(int x, int y, int z) {
        translateX = x;
        translateY = y;
        translateZ = z;
    }

    public void setConfig(FaceInfo config) {
        this.config = config;
    }

    public void setViewport(int width, int height) {
        if (viewHeight != height || viewWidth != width) {
            viewWidth = width;
            viewHeight = height;
            updateProjection();
            lastRotation = -1;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public FacePivotInfo getPivotInfo() {
        return pivotInfo;
    }

    public void draw() {
        if (config == null) {
            return;
        }
        // A pivot type other than NONE depends on landmarks, so drawing is skipped until the face
        // has them.
        if (pivotInfo.getPivotType() != FacePivotInfo.PivotType.NONE && config.landmarks == null) {
            return;
        }
        PointF centerF = pivotInfo.computePivot(config);
        if (centerF == null) {
            return;
        }

        float x = centerF.x;
        float y = centerF.y;
        float eulerZ = config.eulerZ;
        float eulerX = config.eulerX;
        float eulerY = config.eulerY;
        // The face size is mapped to a model scale with 40 as the reference size: a size of 80
        // gives 2 and a size of 20 gives 0.5.
        float scale = config.size / 40f;

        if (lastRotation != config.rotation) {
            lastRotation = config.rotation;
            float[] viewProjection = new float[16];
            float[] model = new float[16];
            Matrix.setRotateM(model, 0, lastRotation, 0, 0, 1);
            // multiplyMM computes model times projection, so the screen rotation about z is
            // applied after the orthographic projection.
            Matrix.multiplyMM(viewProjection, 0, model, 0, projection, 0);
            scene.setViewProjection(viewProjection);
        }

        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, x, y, 0);
        // Negating x and y turns the model 180 degrees in the screen plane and leaves z unchanged.
        // It comes before the rotations, so the Euler angles act inside the scaled space.
        Matrix.scaleM(model, 0, -scale, -scale, scale);
        Matrix.rotateM(model, 0, eulerX, 1, 0, 0);
        Matrix.rotateM(model, 0, eulerY, 0, 1, 0);
        Matrix.rotateM(model, 0, eulerZ, 0, 0, 1);
        Matrix.translateM(model, 0, translateX, translateY, translateZ);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Enable depth test so that you won't see model through model.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glDepthRangef(0.0f, 1.0f);

        scene.draw(model);
        // Depth testing and blending are turned off again after the scene draws, so later drawing
        // on the same context does not inherit them.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * The name says draw, but the queued task only calls release on the inner scene. Nothing is
     * queued when glView is null.
     */
    public void queueDraw (GLSurfaceView glView) {
        if (glView != null) {
            glView.queueEvent(RenderTask.forScene(scene));
        }
    }

    private void updateProjection() {
        projection = new float[16];
        // Maps x from 0 to width and y from 0 to height with the origin at the bottom left, and
        // keeps depth between -1000 and 1000.
        Matrix.orthoM(projection, 0, 0, viewWidth, 0, viewHeight, -1000, 1000);
    }
}
