/*
 * Keeps a list of face scenes plus an empty default scene. It forwards render, resize, input
 * texture and frame drawing calls to one SceneRenderer, which loads the occluder.fbx mesh at
 * construction. The GL view is held through a WeakReference, so this manager does not keep it
 * alive.
 */
package com.torsano.video.scene;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.torsano.video.tracking.FaceInfo;
import com.torsano.video.texture.TextureFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Holds the set of FaceScenes and forwards rendering to the scene renderer */
public class SceneManager {

    private final List<FaceScene> scenes;
    private final WeakReference<GLSurfaceView> glViewRef;
    private FaceScene defaultScene;
    private SceneRenderer renderer;

    /**
     * Sorts scenes by ascending render order; for example, orders 2 and 5 give -3, so the first
     * scene sorts earlier.
     */
    private static final Comparator<FaceScene> depthComparator =
            (h,t) -> h.getRenderOrder() - t.getRenderOrder();

    public SceneManager(Context context, GLSurfaceView glView) {
        this.defaultScene = new FaceScene(null, null, null);
        this.scenes = new ArrayList<>();
        this.glViewRef = new WeakReference<>(glView);
        // A null decryption key means occluder.fbx is read from the assets as stored. MSAA is
        // requested but used only when GlRenderBuffer reports support.
        this.renderer = new SceneRenderer(new SceneLoader(context, null), true);
        this.renderer.loadScene("occluder.fbx");
    }

    /**
     * Returns a new list of the scenes whose isActive is true, in insertion order; it is empty
     * when no scenes are held.
     */
    public List<FaceScene> getVisibleScenes() {
        List<FaceScene> result = new ArrayList<>();
        for (FaceScene scene : scenes)
            if (scene.isActive())
                result.add(scene);
        return result;
    }

    public void updateScene() {
        defaultScene.advance();
    }

    public void render(FaceInfo faceInfo) {
        renderer.render(faceInfo);
    }

    public void resize(int w, int h) {
        renderer.resize(w, h);
    }

    public void setInputTexture(int inputTexture, boolean externalTexture, final float[] transformM, final float[] orientationM) {
        renderer.setInputTexture(inputTexture, externalTexture, transformM, orientationM);
    }

    public void renderSource(TextureFilter filter, boolean mirror) {
        renderer.renderFrame(filter, mirror);
    }

    /**
     * Calls initGl on the default scene only, then drops all stored scenes.
     */
    public void release(GLSurfaceView surfaceView) {
        defaultScene.initGl(surfaceView);
        scenes.clear();
    }
}
