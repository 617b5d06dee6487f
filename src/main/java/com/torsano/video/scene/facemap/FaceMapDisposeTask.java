/*
 * Wraps one ShaderProgram in a Runnable that disposes that program when run, so the disposal can
 * be created now through create and run later.
 */
package com.torsano.video.scene.facemap;

import com.torsano.video.ShaderProgram;

/**
 * Disposes the given shader program when run.
 */
final class FaceMapDisposeTask implements Runnable {
    private final ShaderProgram program;

    private FaceMapDisposeTask(ShaderProgram program) {
        this.program = program;
    }

    static Runnable create(ShaderProgram program) {
        return new FaceMapDisposeTask(program);
    }

    @Override
    public void run() {
        program.dispose();
    }
}
