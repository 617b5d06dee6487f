/*
 * Draws a jassimp scene with OpenGL ES 2.0, so every public method needs a current GL context.
 * Each call to draw works out an animation time in ticks and walks the node tree from the root,
 * multiplying transforms down the tree. Along the way it writes skinning matrices into the shared
 * bone map and draws each mesh a node refers to. GPU buffers, shader programs and textures are
 * created on first use and cached in maps. The maps are keyed by mesh or by texture file name, and
 * release frees everything in them.
 */
package com.torsano.video.scene.assimp;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;

import com.torsano.video.GlHelper;
import com.torsano.video.ShaderBuilder;
import com.torsano.video.ShaderProgram;
import com.torsano.video.scene.AnimatedImageTexture;
import com.torsano.video.scene.SceneProvider;
import com.torsano.video.scene.dto.LightInfo;

import jassimp.AiAnimation;
import jassimp.AiBone;
import jassimp.AiColor;
import jassimp.AiMaterial;
import jassimp.AiMesh;
import jassimp.AiNodeAnim;
import jassimp.AiScene;
import jassimp.AiTextureInfo;
import jassimp.AiTextureType;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SceneRenderer {

	/**
	 * The scene to render
	 */
	private AiScene scene;
	/**
	 * Built once per mesh from that mesh's flags on its first draw; later draws reuse it even if
	 * the flags would now differ, for example once the environment map loads.
	 */
	private ArrayMap<AiMesh, ShaderProgram> shaderPrograms;
	private ArrayMap<AiMesh, MeshBuffer> meshBuffers;
	/**
	 * Keyed by file name; material textures are reduced to their last path segment, so same-named
	 * files in different folders share one entry.
	 */
	private ArrayMap<String, AnimatedImageTexture> textureCache;

	/**
	 * Path to the environment map
	 */
	private String envMapPath;
	private List<LightInfo> lights;
	/**
	 * Animations keyed by name; if two share a name, the later one in the scene's list replaces
	 * the earlier.
	 */
	private ArrayMap<String, AiAnimation> animations;
	/**
	 * Animation channels looked up by node name in drawNode, only while an animation is active.
	 */
	private ArrayMap<String, AiNodeAnim> nodeAnimations;
	/**
	 * For each bone: (bone offset matrix,model space transformation matrix)
	 */
	private ArrayMap<String, Pair<float[], float[]>> boneTransforms;
	/**
	 * Time at which rendering of this scene started
	 */
	private long startTime;
	/**
	 * Column-major camera matrix, cloned from the caller's array; identity until a valid
	 * 16-element matrix is set.
	 */
	private float[] viewProjection;
	/**
	 * Transposed inverse of viewProjection, or identity when viewProjection is identity.
	 */
	private float[] normalMatrix;
	private SceneProvider loader;
	private AiAnimation animation;
	/**
	 * Animation should stop after looping this many times
	 */
	private int loopLimit;
	/**
	 * Once set, draw returns at once, so the scene stops being drawn after the last frame that
	 * finished the loops.
	 */
	private boolean finished;

	/**
	 * A null scene is allowed: the animation and bone maps are then not built, and draw does
	 * nothing.
	 */
	public SceneRenderer(SceneProvider loader, AiScene scene,
						 String environmentMap, List<LightInfo> lights) {
		this.loader = loader;
		this.scene = scene;
		this.envMapPath = environmentMap;
		this.textureCache = new ArrayMap<>();
		this.meshBuffers = new ArrayMap<>();
		this.shaderPrograms = new ArrayMap<>();
		this.boneTransforms = new ArrayMap<>();
		this.lights = lights;
		setViewProjection(null);

		if (scene != null) {
			this.animations = new ArrayMap<>(scene.getNumAnimations());
			List<AiAnimation> animations = scene.getAnimations();
			if (animations != null) {
				for (AiAnimation anim : animations) {
					this.animations.put(anim.getName(), anim);
				}
			}

			this.boneTransforms = new ArrayMap<>();
			for (AiMesh mesh : scene.getMeshes()) {
				if (mesh.hasBones()) {
					for (AiBone bone : mesh.getBones()) {
						float[] offMat = new float[16];
						// jassimp offset matrices are row-major while android.opengl.Matrix
						// expects column-major, hence the transpose before storing.
						Matrix.transposeM(offMat, 0,
								bone.getOffsetMatrix(AnimSampler.scratch), 0);
						// Bones are keyed by name across all meshes, so a bone used by several
						// meshes keeps the offset matrix of its first occurrence and shares one
						// model-space slot.
						if (!boneTransforms.containsKey(bone.getName())) {
							boneTransforms.put(bone.getName(),
									new Pair<>(offMat,
											new float[16]));
						}
					}
				}
			}
		}

	}

	/**
	 * A null argument, or one whose length is not 16, resets both matrices to identity.
	 */
	public void setViewProjection(float[] viewProjection) {
		if (viewProjection == null || viewProjection.length != 16) {
			this.viewProjection = new float[16];
			Matrix.setIdentityM(this.viewProjection, 0);
			this.normalMatrix = this.viewProjection.clone();
		} else {
			this.viewProjection = viewProjection.clone();
			this.normalMatrix = new float[16];
			// the normal matrix is the transposed inverse
			float[] inverse = new float[16];
			Matrix.invertM(inverse, 0, viewProjection, 0);
			Matrix.transposeM(this.normalMatrix, 0, inverse, 0);
		}
	}

	public void draw(float[] mWorldMatrix) {
		if (finished) {
			return;
		}

		// startTime 0 marks the first animated frame. The duration is clamped to at least 0.1
		// ticks, so the modulo never divides by zero. Example: 25 ticks per second, a duration of
		// 50 and 3 seconds elapsed give 75 ticks, so time is 25 and loopTimes is 1. With loopLimit
		// 1 this frame still draws, then finished blocks later draws.
		if (scene != null) {
			float time = 0f;
			if (animation != null) {
				if (startTime == 0) {
					startTime = System.currentTimeMillis();
				}
				double duration = Math.max(0.1, animation.getDuration());
				double elapsedSeconds =
						(double) (System.currentTimeMillis() - startTime) / 1000.0;
				double elapsedTicks = elapsedSeconds * animation.getTicksPerSecond();
				time = (float) (elapsedTicks % duration);
				if (loopLimit != 0) {
					int loopTimes = (int) (elapsedTicks / duration);
					if (loopTimes == loopLimit) {
						this.finished = true;
					}
				}
			}


			// The root starts from identity, so node transforms pass through unchanged into model
			// space.
			float[] matImpToOpenGl = new float[16];
			Matrix.setIdentityM(matImpToOpenGl, 0);

			drawNode(scene.getSceneRoot(AnimSampler.scratch), mWorldMatrix, matImpToOpenGl, time);

			// Unbind program
			GLES20.glUseProgram(0);
			GlHelper.checkGlError("AiGLScene:drawScene");
		}

	}

	/**
	 * Recursively draw a node of the scene
	 * @param node
	 *            current node of the scene graph
	 * @param mWorldMatrix The matrix the scene is placed at
	 * @param matOffsetCurr
	 *            current offset matrix for drawing the next drawn node
	 * @param time
	 *            Animation time in ticks
	 */
	private void drawNode(SceneNode node, float[] mWorldMatrix,
						  float[] matOffsetCurr, float time) {

		// The node's local transform is transposed into column-major order before any multiply.
		float[] nodeTrans = node.getData(AnimSampler.scratch);
		float[] nodeTransposed = new float[16];
		float[] calcTransform = new float[16];
		Matrix.transposeM(nodeTransposed, 0, nodeTrans, 0);

		if (animation != null) {
			AiNodeAnim nodeAnim = nodeAnimations.get(node.getName());
			if (nodeAnim != null) {
				// An animation channel replaces the static local transform entirely instead of
				// being combined with it.
				nodeTransposed = AnimSampler.computeTransform(nodeAnim, time);
			}
		}

		// Parent transform times local transform gives this node's model-space matrix, which
		// becomes the parent transform for the children.
		Matrix.multiplyMM(calcTransform, 0, matOffsetCurr, 0, nodeTransposed, 0);

		Pair<float[], float[]> boneTrans = boneTransforms.get(node.getName());
		if (boneTrans != null) {
			float[] boneOfs = boneTrans.first;
			// The final skinning matrix is the node's model transform times the bone offset. It is
			// written into the shared map entry that drawMesh uploads as uniBoneTrans.
			Matrix.multiplyMM(boneTrans.second, 0, calcTransform, 0, boneOfs, 0);
		}

		// Children are visited before this node's own meshes, so bone nodes below this node are
		// updated this frame before its meshes read them.
		for (SceneNode nd : node.getChildren()) {
			drawNode(nd, mWorldMatrix, calcTransform, time);
		}

		for (int i : node.getIndices()) {
			drawMesh(scene.getMeshes().get(i), mWorldMatrix, calcTransform);
		}
	}

	/**
	 * Vertex buffers use fixed slots: 0 positions, 1 tex coords, 2 normals, 3 tangents, 4
	 * bitangents, 5 bone ids, 6 bone weights.
	 */
	private void drawMesh(AiMesh aiMesh, float[] mWorldMatrix, float[] mModelMatrix) {
		MeshBuffer meshBuffer = getMeshBuffers(aiMesh);

		boolean hasNormalsAndTangent = aiMesh.hasNormals()
				&& aiMesh.hasTangentsAndBitangents();

		boolean hasLights = (lights != null) && (lights.size() != 0);

		AiMaterial mat = null;
		boolean hasDiffuseTextures = false;
		boolean hasNormalTexture = false;
		boolean hasSpecularTextures = false;
		boolean hasEnvironmentTexture = false;
		boolean hasTexCoords = false;
		// With an out-of-range material index, mat stays null, every texture flag stays false and
		// bindMaterial binds nothing.
		if (aiMesh.getMaterialIndex() < scene.getNumMaterials()) {
			mat = scene.getMaterials().get(aiMesh.getMaterialIndex());
			hasDiffuseTextures = mat.getNumTextures(AiTextureType.DIFFUSE) > 0;
			hasNormalTexture = mat.getNumTextures(AiTextureType.NORMALS) > 0;
			hasSpecularTextures = mat.getNumTextures(AiTextureType.SHININESS) > 0;
			// Texture coordinates are bound only when at least one material texture will sample
			// them.
			hasTexCoords = aiMesh.hasTexCoords()
					&& ((hasDiffuseTextures || hasNormalTexture || hasSpecularTextures));
			// The environment map counts only for materials with positive reflectivity;
			// loadTexture caches it after its first successful load.
			hasEnvironmentTexture = loadTexture(envMapPath) != null
					&& mat.getReflectivity() > 0;
		}

		ShaderProgram program = getShaderProgram(aiMesh, hasTexCoords, hasDiffuseTextures,
				hasNormalTexture, hasSpecularTextures, hasEnvironmentTexture);
		program.use();
		int attrPosition = program.getLocation("attrPosition");

		// Configure Vertices
		if (aiMesh.hasPositions()) {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer.getVertexBufferId(0));
			GLES20.glEnableVertexAttribArray(attrPosition);
			GLES20.glVertexAttribPointer(attrPosition, 3, GLES20.GL_FLOAT, false, 0, 0);
		}

		int attrTexCoords = 0;
		if (hasTexCoords) {
			attrTexCoords = program.getLocation("attrTexCoord");
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer.getVertexBufferId(1));
			GLES20.glEnableVertexAttribArray(attrTexCoords);
			GLES20.glVertexAttribPointer(attrTexCoords, 2, GLES20.GL_FLOAT, false, 0, 0);
		}

		if (hasLights) {
			bindLights(program, lights);
		}

		int attrNormal = 0;
		int attrTangent = 0;
		int attrBiTangent = 0;
		// Normals and tangents are bound only when lighting or reflection needs them and the mesh
		// has both.
		if (hasLights || hasEnvironmentTexture) {
			if (hasNormalsAndTangent) {
				attrNormal = program.getLocation("attrNormal");
				attrTangent = program.getLocation("attrTangent");
				attrBiTangent = program.getLocation("attrBiTangent");

				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer.getVertexBufferId(3));
				GLES20.glEnableVertexAttribArray(attrTangent);
				GLES20.glVertexAttribPointer(attrTangent, 3, GLES20.GL_FLOAT, false, 0, 0);

				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer.getVertexBufferId(4));
				GLES20.glEnableVertexAttribArray(attrBiTangent);
				GLES20.glVertexAttribPointer(attrBiTangent, 3, GLES20.GL_FLOAT, false, 0, 0);

				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer.getVertexBufferId(2));
				GLES20.glEnableVertexAttribArray(attrNormal);
				GLES20.glVertexAttribPointer(attrNormal, 3, GLES20.GL_FLOAT, false, 0, 0);

				GLES20.glUniformMatrix4fv(program.getLocation("uniProjViewNormalTrans"),
						1, false, normalMatrix, 0);
			}
			GLES20.glUniform3f(program.getLocation("uniViewPosition"), 0, 0, -1);
		}

		// Bind Material
		bindMaterial(program, mat, hasLights);

		// Bone ids
		int attrBoneIds = 0;
		int attrBoneWeights = 0;
		if (aiMesh.hasBones()) {
			attrBoneIds = program.getLocation("attrBoneIds");
			attrBoneWeights = program.getLocation("attrBoneWeights");
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer.getVertexBufferId(5));
			GLES20.glEnableVertexAttribArray(attrBoneIds);
			GLES20.glVertexAttribPointer(attrBoneIds, 4, GLES20.GL_FLOAT, false, 0, 0);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffer.getVertexBufferId(6));
			GLES20.glEnableVertexAttribArray(attrBoneWeights);
			GLES20.glVertexAttribPointer(attrBoneWeights, 4, GLES20.GL_FLOAT, false, 0, 0);

			// counter is the bone's index within this mesh and must match uniBoneTrans[counter] in
			// the shader. It still advances when a bone has no entry, so later bones keep their
			// slots.
			int counter = 0;
			for (AiBone bone : aiMesh.getBones()) {
				Pair<float[], float[]> boneTrans = boneTransforms.get(bone.getName());
				if (boneTrans != null) {
					float[] bTrans = boneTrans.second;
					GLES20.glUniformMatrix4fv(program.getLocation(
							String.format(Locale.US, "uniBoneTrans[%d]", counter)),
							1, false, bTrans, 0);
				}
				++counter;
			}
		} else {
			// Skinned meshes get their placement through the bone matrices; other meshes get the
			// node's model transform here.
			GLES20.glUniformMatrix4fv(program.getLocation("uniModelTrans"),
					1, false, mModelMatrix, 0);
		}

		GLES20.glUniformMatrix4fv(program.getLocation("uniProjViewTrans"),
				1, false, viewProjection, 0);

		GLES20.glUniformMatrix4fv(program.getLocation("uniWorldTrans"),
				1, false, mWorldMatrix, 0);

		// Draw
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, meshBuffer.getIndexBufferId());
		// The index buffer is read as unsigned shorts, three per face. The mesh is drawn twice
		// with culling on, once with counter-clockwise front faces and once with clockwise ones,
		// so faces of either winding are drawn.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glFrontFace(GLES20.GL_CCW);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, aiMesh.getNumFaces() * 3,
				GLES20.GL_UNSIGNED_SHORT, 0);
		GLES20.glFrontFace(GLES20.GL_CW);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, aiMesh.getNumFaces() * 3,
				GLES20.GL_UNSIGNED_SHORT, 0);

		// Release all state
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		if (aiMesh.hasPositions()) {
			GLES20.glDisableVertexAttribArray(attrPosition);
		}
		if (hasTexCoords) {
			GLES20.glDisableVertexAttribArray(attrTexCoords);
		}
		if ((hasLights || hasEnvironmentTexture) && hasNormalsAndTangent) {
			GLES20.glDisableVertexAttribArray(attrNormal);
			GLES20.glDisableVertexAttribArray(attrTangent);
			GLES20.glDisableVertexAttribArray(attrBiTangent);
		}
		if (aiMesh.hasBones()) {
			GLES20.glDisableVertexAttribArray(attrBoneIds);
			GLES20.glDisableVertexAttribArray(attrBoneWeights);
		}
	}

	/**
	 * Each light type has its own counter indexing its own uniform array; types other than these
	 * three are skipped. Example: [POINT, DIRECTIONAL, POINT] fills uniPointLights[0],
	 * uniDirLights[0] and uniPointLights[1]. Colours run 0–255 and are divided by 255, so 128
	 * becomes about 0.502. The ambient, diffuse and specular flags are sent as 1 or 0.
	 */
	private void bindLights(ShaderProgram program, List<LightInfo> lights) {
		if (lights != null) {
			int namePointer = 0;
			int nameDir = 0;
			int nameSpot = 0;
			for (LightInfo light : lights) {
				float[] position = light.getPosition();
				float[] direction = light.getDirection();
				int[] color = light.getColor();
				float intensity = light.getIntensity();
				boolean ambient = light.getUseAmbient();
				boolean diffuse = light.getUseDiffuse();
				boolean specular = light.getUseSpecular();
				float[] attenuation = light.getAttenuation();
				float innerCone = light.getInnerCone();
				float outerCone = light.getOuterCone();
				if (light.getType() == LightInfo.LightType.POINT) {
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniPointLights[%d].position", namePointer)),
							position[0], position[1], position[2]);
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniPointLights[%d].color", namePointer)),
							(float) color[0] / 255, (float) color[1] / 255, (float) color[2] / 255);
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniPointLights[%d].lightSwitch", namePointer)),
							ambient ? 1f : 0f, diffuse ? 1f : 0f, specular ? 1f : 0f);
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniPointLights[%d].attenuation", namePointer)),
							attenuation[0], attenuation[1], attenuation[2]);
					GLES20.glUniform1f(program.getLocation(String.format(Locale.US,
									"uniPointLights[%d].intensity", namePointer)),
							intensity);
					++namePointer;
				} else if (light.getType() == LightInfo.LightType.DIRECTIONAL) {
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniDirLights[%d].direction", nameDir)),
							direction[0], direction[1], direction[2]);
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniDirLights[%d].color", nameDir)),
							(float) color[0] / 255, (float) color[1] / 255, (float) color[2] / 255);
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniDirLights[%d].lightSwitch", nameDir)),
							ambient ? 1f : 0f, diffuse ? 1f : 0f, specular ? 1f : 0f);
					GLES20.glUniform1f(program.getLocation(String.format(Locale.US,
									"uniDirLights[%d].intensity", nameDir)),
							intensity);
					++nameDir;
				} else if (light.getType() == LightInfo.LightType.SPOT) {
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniSpotLights[%d].position", nameSpot)),
							position[0], position[1], position[2]);
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniSpotLights[%d].direction", nameSpot)),
							direction[0], direction[1], direction[2]);
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniSpotLights[%d].color", nameSpot)),
							(float) color[0] / 255, (float) color[1] / 255, (float) color[2] / 255);
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniSpotLights[%d].lightSwitch", nameSpot)),
							ambient ? 1f : 0f, diffuse ? 1f : 0f, specular ? 1f : 0f);
					GLES20.glUniform3f(program.getLocation(String.format(Locale.US,
									"uniSpotLights[%d].attenuation", nameSpot)),
							attenuation[0], attenuation[1], attenuation[2]);
					GLES20.glUniform1f(program.getLocation(String.format(Locale.US,
									"uniSpotLights[%d].intensity", nameSpot)),
							intensity);
					GLES20.glUniform1f(program.getLocation(String.format(Locale.US,
									"uniSpotLights[%d].innerCone", nameSpot)),
							innerCone);
					GLES20.glUniform1f(program.getLocation(String.format(Locale.US,
									"uniSpotLights[%d].outerCone", nameSpot)),
							outerCone);
					++nameSpot;
				}
			}
		}
	}

	/**
	 * Texture units are handed out in order across diffuse, normal and specular maps. Each uniform
	 * name is the shader base name plus the index within its type, so a second normal map goes to
	 * "texture_normal1". A texture that fails to load leaves its unit free for the next one.
	 * Without lights, only diffuse textures are bound.
	 */
	private void bindMaterial(ShaderProgram program, AiMaterial mat, boolean useLights) {
		if (mat != null) {

			int iTex = 0;
			AiTextureType[] toBind = {AiTextureType.DIFFUSE, AiTextureType.NORMALS,
					AiTextureType.SHININESS};
			String[] texNameInShader = {"texture_diffuse", "texture_normal",
					"texture_specular"};
			// No lights means partial material
			int numTypesToBind = useLights ? toBind.length : 1;
			for (int index = 0; index < numTypesToBind; ++index) {
				AiTextureType texType = toBind[index];
				String texShaderName = texNameInShader[index];
				int numTex = mat.getNumTextures(texType);
				for (int iLoc = 0; iLoc < numTex; ++iLoc) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + iTex);
					Pair<String, AnimatedImageTexture> imageTex =
							getTextureFor(mat.getTextureInfo(texType, iLoc));
					if (imageTex != null) {
						AnimatedImageTexture animImageTex = imageTex.second;
						// The texture's frame advances once per bind, so a texture shared by
						// several meshes advances several times per drawn scene.
						animImageTex.advance();
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
								animImageTex.getTexture());
						GLES20.glUniform1i(program.getLocation(String.format(Locale.US,
										"%s%d", texShaderName, iLoc)),
								iTex);
						++iTex;
					}
				}
			}
			// A material with no diffuse texture falls back to its flat diffuse colour.
			if (mat.getNumTextures(AiTextureType.DIFFUSE) == 0) {
				AiColor matColor = mat.getDiffuseColor(AnimSampler.scratch);
				GLES20.glUniform4f(program.getLocation("uniMaterialColor"),
						matColor.getRed(), matColor.getGreen(), matColor.getBlue(),
						matColor.getAlpha());
			}
			// The environment map takes the next unit after the material textures.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + iTex);
			Pair<String, AnimatedImageTexture> envTex = loadTexture(this.envMapPath);
			if (envTex != null) {
				if (mat.getReflectivity() > 0) {
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, envTex.second.getTexture());
					GLES20.glUniform1i(program.getLocation("texture_environment"), iTex);
					GLES20.glUniform1f(program.getLocation("uniReflectivity"),
							mat.getReflectivity());
					++iTex;
				}
			}

			if (useLights) {
				GLES20.glUniform1f(program.getLocation("uniShininess"),
						mat.getShininess());
			}
			GLES20.glUniform1f(program.getLocation("uniOpacity"), mat.getOpacity());
			// Resets the active unit to 0 so later texture calls elsewhere don't touch the last
			// unit used here.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		}
	}

	private ShaderProgram getShaderProgram(AiMesh mesh,
										   boolean hasTexCoords, boolean hasDiffuseTexture, boolean hasNormalMap,
										   boolean hasSpecularMap, boolean useEnvironmentMap) {
		if (mesh == null) {
			return null;
		}
		ShaderProgram program = shaderPrograms.get(mesh);

		if (program == null) {
			// Light counts are fixed into the program when it is built, so lights added or removed
			// later don't change cached programs.
			int numDirLights = 0;
			int numPointLights = 0;
			int numSpotLights = 0;
			if (lights != null) {
				for (LightInfo light : lights) {
					if (light.getType() == LightInfo.LightType.DIRECTIONAL) {
						++numDirLights;
					} else if (light.getType() == LightInfo.LightType.SPOT) {
						++numSpotLights;
					} else if (light.getType() == LightInfo.LightType.POINT) {
						++numPointLights;
					}
				}
			}
			program = ShaderBuilder.createProgramSources(hasTexCoords, GLES20.GL_SRC_ALPHA,
					hasDiffuseTexture,
					hasNormalMap,
					hasSpecularMap,
					useEnvironmentMap,
					mesh.hasBones(),
					numDirLights,
					numPointLights,
					numSpotLights);
			shaderPrograms.put(mesh, program);
		}
		return program;
	}

	/**
	 * Mesh data is uploaded to the GPU on first use and the buffer ids are reused on every later
	 * draw.
	 */
	private MeshBuffer getMeshBuffers(AiMesh mesh) {
		MeshBuffer meshBuffers = this.meshBuffers.get(mesh);
		if (meshBuffers == null) {
			meshBuffers = new MeshBuffer(mesh);
			meshBuffers.upload();
			this.meshBuffers.put(mesh, meshBuffers);
		}
		return meshBuffers;
	}

	/**
	 * Returns null for a null file, a missing loader or a failed load. Failed loads are not
	 * cached, so they are retried on every call. Each successful call returns a new pair around
	 * the cached texture.
	 */
	private Pair<String, AnimatedImageTexture> loadTexture(String file) {
		if (file == null || loader == null) {
			return null;
		}
		if (!textureCache.containsKey(file)) {
			AnimatedImageTexture tex = loader.createSession();
			if (!tex.load(file, 0)) {
				return null;
			}
			textureCache.put(file, tex);
		}
		return new Pair<>(file, textureCache.get(file));
	}

	private Pair<String, AnimatedImageTexture> getTextureFor(
			AiTextureInfo aiTextureInfo) {
		String texPath = aiTextureInfo.getFile();
		if (texPath == null) {
			return null;
		}

		// The directory part is dropped and only the file name goes to the loader.
		File texFile = new File(texPath);
		return loadTexture(texFile.getName());
	}


	/**
	 * Maps are cleared after releasing, so a later draw would re-create buffers and textures.
	 */
	private void releaseResources() {
		for (AnimatedImageTexture tex : textureCache.values()) {
			tex.release();
		}
		textureCache.clear();
		for (MeshBuffer buffer : meshBuffers.values()) {
			buffer.release();
		}
		meshBuffers.clear();
	}

	/**
	 * Also disposes every cached shader program.
	 */
	public void release() {
		releaseResources();
		for (ShaderProgram shader : shaderPrograms.values()) {
			shader.dispose();
		}
		shaderPrograms.clear();
	}

}
