/*
 * Provides jassimp with factories for the value types it builds while reading a scene, so that
 * nodes arrive as SceneNode objects the renderer can walk. Vectors, colours and quaternions stay
 * jassimp types, each read from a byte buffer at an offset. Matrices stay plain float arrays. Each
 * wrap override hands off to a matching public new or wrap method.
 */
package com.torsano.video.scene.assimp;

import jassimp.AiColor;
import jassimp.AiQuaternion;
import jassimp.AiVector;
import jassimp.AiWrapperProvider;

import java.nio.ByteBuffer;

/**
 * Wrap classes returned by jassimp with specialized variants which work with android renderer
 */
public class AssimpWrapperProvider implements AiWrapperProvider<AiVector, float[], AiColor, SceneNode, AiQuaternion> {

	@Override
	public AiColor wrapColor(ByteBuffer data, int offset) {
		return newColor(data, offset);
	}

	@Override
	public float[] wrapMatrix4f(float[] data) {
		return wrapMatrix(data);
	}

	@Override
	public AiQuaternion wrapQuaternion(ByteBuffer data, int offset) {
		return newQuaternion(data, offset);
	}

	@Override
	public SceneNode wrapSceneNode(Object parent, Object matrix, int[] meshRefs, String name) {
		return newSceneNode(parent, matrix, meshRefs, name);
	}

	@Override
	public AiVector wrapVector3f(ByteBuffer data, int offset, int numComponents) {
		return newVector(data, offset, numComponents);
	}

	public AiVector newVector(ByteBuffer data, int offset, int numComponents) {
		return new AiVector(data, offset, numComponents);
	}

	/**
	 * Returns the very array jassimp supplied, so the node and the library share it rather than
	 * holding separate copies.
	 */
	public float[] wrapMatrix(float[] data) {
		return data;
	}

	public AiColor newColor(ByteBuffer data, int offset) {
		return new AiColor(data, offset);
	}

	public SceneNode newSceneNode(Object parent, Object matrix, int[] meshRefs, String name) {
		// A null parent casts cleanly for the root node, but any parent that is not a SceneNode
		// throws ClassCastException here.
		return new SceneNode((SceneNode)parent, matrix, meshRefs, name);
	}

	public AiQuaternion newQuaternion(ByteBuffer data, int offset) {
		return new AiQuaternion(data, offset);
	}

}
