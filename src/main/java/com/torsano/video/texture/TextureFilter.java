/*
 * Draws a texture over the whole current viewport as a quad, using a shader program whose
 * locations are looked up by the names uTransformM, uOrientationM and aPosition. draw activates
 * the program, binds the input to unit 0 and binds any extra textures to units 1 and up, loading
 * them on first use. It then draws four vertices and unbinds everything in reverse. GL resources
 * are freed only by queueing work on the GL thread of a given GLSurfaceView.
 */
package com.torsano.video.texture;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.torsano.video.GlHelper;
import com.torsano.video.ShaderProgram;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Represents common filter that draws an input texture as a full-screen quad with its shader program. */
public class TextureFilter {

    private static final String TAG = TextureFilter.class.getSimpleName();

    /**
     * Shared by all filters and created by the first constructor call; it holds four corners as
     * signed bytes, two per vertex.
     */
    private static ByteBuffer quadBuffer = null;

    private Context context;
    protected ShaderProgram program;
    /**
     * Each entry is bound to unit 1, 2 and so on, with uniforms sTexture2, sTexture3 and so on.
     */
    private List<GlTexture> textures;
    protected String name;

    public TextureFilter(Context context, String name, String vertex, String fragment) {
        this(context, name, new ShaderProgram(vertex, fragment));
    }

    public TextureFilter(Context context, String name, ShaderProgram program) {
        this.context = context;
        textures = null;
        this.name = name;
        this.program = program;
        if (quadBuffer == null) {
            // Eight bytes hold four vertices in strip order, so the two triangles TL-BL-TR and
            // BL-TR-BR cover -1..1 in x and y.
            quadBuffer = ByteBuffer.allocateDirect(8);
            quadBuffer.put(new byte[] {
                    -1, 1, // top left
                    -1, -1, // bottom left
                    1, 1, // top right
                    1, -1, // bottom right
            }).position(0);
        }
    }

    /**
     * Uploads both matrices without transposing them; the program must already be in use, which
     * draw ensures.
     */
    protected void bindTexture(int textureId, boolean externalTexture, final float[] transformM, final float[] orientationM) {
        final int uTransformM = program.getLocation("uTransformM");
        final int uOrientationM = program.getLocation("uOrientationM");
        GLES20.glUniformMatrix4fv(uTransformM, 1, false, transformM, 0);
        GLES20.glUniformMatrix4fv(uOrientationM, 1, false, orientationM, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bind the texture to this unit.
        GLES20.glBindTexture(externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, textureId);
        bindExtraTextures();
    }

    protected void unbindTexture(boolean externalTexture) {
        unbindExtraTextures();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, 0);
    }

    public void draw(int inputTexture, boolean externalTexture, final float[] transformM, final float[] orientationM) {
        // A null program draws nothing.
        if (program == null)
            return;
        program.use();

        // Make sure texture unit 0 is bound as the input.
        this.bindTexture(inputTexture, externalTexture, transformM, orientationM);

	    final int position = program.getLocation("aPosition");
        // Use the quad vertices
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_BYTE, false, 0, quadBuffer);

        // Draw the filter
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);

        this.unbindTexture(externalTexture);
        // Checks for GL errors raised during the draw, under the label Filter.render.
        GlHelper.checkGlError("Filter.render");
    }

    private void bindExtraTextures() {
        if (textures != null && context != null) {
            int index = 1;
            for (GlTexture texture : textures) {
                // Units start at 1 because unit 0 holds the input, so the first extra texture uses
                // unit 1 and uniform sTexture2.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
                // A texture id of -1 triggers loading before binding, which runs on the GL thread
                // during the draw.
                if (texture.getTextureId() == -1)
                    texture.loadTexture(context);
                String uniformName = "sTexture" + (index + 1);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program.getProgramId(), uniformName), index);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
                index++;
            }
        }
    }

    private void unbindExtraTextures() {
        // Clears the same units 1..size that bindExtraTextures used.
        if (textures != null) {
            for (int i = 1; i <= textures.size(); i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        }
    }

    @Override
    public String toString() {
        return  getName();
    }

    public String getName() { return name; }

    /**
     * Does nothing without a view; otherwise it queues texture deletion and then program disposal
     * as two separate GL-thread events.
     */
    public void releaseOnGlThread(GLSurfaceView surfaceView) {
    	if (surfaceView != null) {
		    // The lambda reads textures when it runs, not when it is queued.
		    surfaceView.queueEvent(() -> {
		        if (textures != null) {
				    for (GlTexture texture : textures)
					    texture.release();
			    }
		    });
		    if (program != null)
                surfaceView.queueEvent(ReleaseTask.create(program));
	    }
    }
}
