package com.torsano.video;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

public class TextureLoader {
	private static final String logTag = TextureLoader.class.getSimpleName();

	/**
	 * Generates a single texture handle for GL.
	 * Utility method for generateTextures(int count)
	 * 
	 * @return the texture handle
	 */
	public static int generateTextureId() {
		return generateTextures(1)[0];
	}

	/**
	 * Generates texture handles for GL.
	 * 
	 * @param count number of textures to generate
	 * @return the texture handles
	 */
	public static int[] generateTextures(int count) {
		final int[] textureId = new int[count];
		// Every handle gets linear filtering and clamp-to-edge wrapping without mipmaps. OpenGL ES
		// 2.0 needs exactly this for non-power-of-two textures to sample correctly.
		glGenTextures(count, textureId, 0);

		for (int id : textureId) {
			setTextureParams(id);
		}

		return textureId;
	}

	private static void setTextureParams(int textureId) {
		// Use GL_TEXTURE_2D in bind texture
		glBindTexture(GL_TEXTURE_2D, textureId);

		// Filtering
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);

		// Wrapping
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
		glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

		// Unbinds so that later texture calls cannot change this texture by accident.
		glBindTexture(GL_TEXTURE_2D, 0);
	}

	/**
	 * Reads in a texture resource and generates a texture.
	 * 
	 * @param context
	 * @param resourceId
	 * @return the texture handle, or -1 if the resource could not be decoded
	 */
	public static int loadTextureResource(Context context, int resourceId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// No pre-scaling
        options.inScaled = false;
		return loadTexture(BitmapFactory.decodeResource(context.getResources(), resourceId, options));
	}

	/**
	 * Loads a texture from the given bitmap and recycles the bitmap.
	 * 
	 * @param bitmap
	 * @return the texture handle, or -1 if the bitmap is null
	 */
	public static int loadTexture(Bitmap bitmap) {
		int texture;

		if (bitmap == null) {
			texture = -1;
		} else {
			texture = generateTextureId();

			if (texture != 0) {
				glBindTexture(GL_TEXTURE_2D, texture);
				GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
				glBindTexture(GL_TEXTURE_2D, 0);
			}

            // The bitmap is recycled on every non-null path, even when the upload fails, so the
            // caller must not use it afterwards.
            bitmap.recycle();

            // A null bitmap gives -1 with no GL call. A zero handle throws only after the bitmap
            // is recycled.
            if (texture == 0) {
				throw new RuntimeException("Error loading texture.");
			}
		}
		return texture;
	}
}
