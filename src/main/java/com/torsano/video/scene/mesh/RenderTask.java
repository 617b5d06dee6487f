/*
 * Wraps an assimp scene renderer in a Runnable whose run() releases that scene, so the release can
 * be queued to run on another thread.
 */
package com.torsano.video.scene.mesh;

final class RenderTask implements Runnable {
    private final com.torsano.video.scene.assimp.SceneRenderer scene;

    private RenderTask(com.torsano.video.scene.assimp.SceneRenderer scene) {
        this.scene = scene;
    }

    static Runnable forScene(com.torsano.video.scene.assimp.SceneRenderer scene) {
        return new RenderTask(scene);
    }

    @Override
    public void run() {
        // Runs on whichever thread executes this task, for example the GL thread when queued
        // through GLSurfaceView.queueEvent.
        scene.release();
    }
}
