/*
 * Wraps one GL texture that is created from a resource id on demand and deleted on release.
 */
package com.torsano.video.texture;

import android.content.Context;
import android.opengl.GLES20;

import com.torsano.video.TextureLoader;

public class GlTexture {

    private int resourceId;
    private int textureId;

    protected int getResourceId() { return resourceId; }
    public int getTextureId() { return textureId; }
    protected void setTextureId(int textureId) { this.textureId = textureId; }

    public void loadTexture(Context context) {
        setTextureId(TextureLoader.loadTextureResource(context, getResourceId()));
    }

    public void release() {
	    // -1 marks that no texture is held, so a second release call does nothing.
	    if (textureId != -1) {
		    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
		    textureId = -1;
	    }
    }
}
