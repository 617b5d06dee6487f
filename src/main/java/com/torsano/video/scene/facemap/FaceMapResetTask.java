/*
 * Builds, through create, a Runnable bound to a single ShaderProgram whose run method disposes
 * that program, so disposal can be queued and performed later.
 */
package com.torsano.video.scene.facemap;

import com.torsano.video.ShaderProgram;

/**
 * Disposes the given shader program when run.
 */
final class FaceMapResetTask implements Runnable {
    private final ShaderProgram program;

    private FaceMapResetTask(ShaderProgram program) {
        this.program = program;
    }

    static Runnable create(ShaderProgram program) {
        return new FaceMapResetTask(program);
    }

    @Override
    public void run() {
        program.dispose();
    }
}
