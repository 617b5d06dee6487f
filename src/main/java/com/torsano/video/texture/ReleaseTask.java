/*
 * Runnable that disposes one shader program when run; TextureFilter queues it to the GL thread.
 */
package com.torsano.video.texture;

import com.torsano.video.ShaderProgram;

final class ReleaseTask implements Runnable {
	private final ShaderProgram program;

	private ReleaseTask(ShaderProgram program) {
		this.program = program;
	}

	static Runnable create(ShaderProgram program) {
    	return new ReleaseTask(program);
	}

	@Override
	public void run() {
		program.dispose();
	}
}
