/*
 * Holds one ShaderProgram in a Runnable built through create; running the task calls dispose on
 * that program, the same as the other task classes.
 */
package com.torsano.video.scene.facemap;

import com.torsano.video.ShaderProgram;

/**
 * Disposes the given shader program when run.
 */
final class FaceMapRefreshTask implements Runnable {
    private final ShaderProgram program;

    private FaceMapRefreshTask(ShaderProgram program) {
        this.program = program;
    }

    static Runnable create(ShaderProgram program) {
        return new FaceMapRefreshTask(program);
    }

    @Override
    public void run() {
        program.dispose();
    }
}
