package com.torsano.video.scene.sticker;

import com.torsano.video.ShaderProgram;

/**
 * Disposes the given shader program when run; queued onto the GL thread by the Sticker.
 */
final class StickerProgramReleaser implements Runnable {
    private final ShaderProgram program;

    private StickerProgramReleaser(ShaderProgram program) {
        this.program = program;
    }

    static Runnable create(ShaderProgram program) {
        return new StickerProgramReleaser(program);
    }

    @Override
    public void run() {
        program.dispose();
    }
}
