package com.torsano.video.scene;

import jassimp.AiScene;

/** Represents source of a scene data */
public interface SceneProvider {
	/** Creates a session bound to this provider */
	AnimatedImageTexture createSession();

	/** Loads scene as array of bytes in memory decrypting if necessary */
	byte[] loadBytes(String sourceName);

	/** Loads scene bytes and imports them into an AiScene */
	AiScene loadScene(String sourceName);
}
