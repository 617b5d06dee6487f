/*
 * Wraps one GL ES 2.0 program built from vertex and fragment source strings, compiling and linking
 * lazily on the first use(), so the constructor makes no GL calls. Later use() calls only bind the
 * program. dispose() releases the GL objects and returns the instance to the unlinked state, so
 * the next use() links again. getLocation resolves attribute or uniform names against the current
 * program id and caches the ones it finds.
 */
package com.torsano.video;

import static android.opengl.GLES20.*;

import com.torsano.util.Logger;

import java.util.HashMap;

public class ShaderProgram {
	private int vertexShaderId = 0;
	private int fragmentShaderId = 0;
	private int programId = 0;
	private boolean linked = false;
	private final HashMap<String, Integer> locationCache = new HashMap<String, Integer>();

    private String vertexSource;
    private String fragmentSource;

	public ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
	}

	private synchronized void linkProgram() throws Exception {

		if (linked)
			return;

        // Compile Vertex & Fragment Shader
		vertexShaderId = compileShader(GL_VERTEX_SHADER, vertexSource);
		fragmentShaderId = compileShader(GL_FRAGMENT_SHADER, fragmentSource);

		programId = glCreateProgram();
        if (programId != 0) {
            glAttachShader(programId, vertexShaderId);
            glAttachShader(programId, fragmentShaderId);
            glLinkProgram(programId);

            // Check program linking status
            final int linkStatus[] = new int[1];
            glGetProgramiv(programId, GL_LINK_STATUS, linkStatus, 0);

            // Set before the status check because dispose() acts only when linked is true. On
            // failure, dispose() detaches and deletes both shaders and the program, clears linked
            // and zeroes the ids before the link log is thrown.
            linked = true;
            if (linkStatus[0] != GL_TRUE) {
                String infoLog;
                infoLog = glGetProgramInfoLog(programId);
                dispose();
                // Throw link error
                throw new Exception(infoLog);
            }
        }
		// Locations belong to one program object, so entries from an earlier link are dropped.
		locationCache.clear();
	}

	public void use() {
        if (!linked) {
            try {
                linkProgram();
            } catch (Exception ex) {
                // Error will persist
                ex.printStackTrace();
            }
        }
		glUseProgram(programId);
	}

	public void dispose() {
        if (linked) {
            // Deallocating shader program dependencies
            glDetachShader(programId, vertexShaderId);
            glDetachShader(programId, fragmentShaderId);
            glDeleteShader(vertexShaderId);
            glDeleteShader(fragmentShaderId);

            // Deallocating shader
            glUseProgram(0);
            glDeleteProgram(programId);

            vertexShaderId = 0;
            fragmentShaderId = 0;
            programId = 0;
            linked = false;
            locationCache.clear();
        }
	}

	public int getProgramId() {
		return programId;
	}

	public int getLocation(final String name) {
    int location;

    if (locationCache.containsKey(name)) {
			location = locationCache.get(name);
    } else {
      // Looks the name up as an attribute first and falls back to a uniform. Only found locations
      // are cached, so a missing name (-1) is queried and logged again on every call.
      location = glGetAttribLocation(programId, name);
      if (location == -1) {
        location = glGetUniformLocation(programId, name);
      }
      if (location == -1) {
        // Fail to find attribute/uniform
        Logger.logDebug("GLSL shader", "Could not get attrib location for " + name);
      } else {
        locationCache.put(name, location);
      }
		}
		return location;
	}
	
	/**
	 * Compiles the vertex or fragment shader and returns the ID
	 */
	private int compileShader(int type, String source) throws Exception {
		int shaderId = glCreateShader(type);
		// Shader
		if (shaderId != 0) {
			glShaderSource(shaderId, source);
			glCompileShader(shaderId);

      // Check compilation status
      final int compileStatus[] = new int[1];
      glGetShaderiv(shaderId, GL_COMPILE_STATUS, compileStatus, 0);
      // On failure the shader is deleted and its log thrown. If glCreateShader returned 0, nothing
      // is compiled and 0 is returned without an exception.
      if (compileStatus[0] == GL_FALSE) {
        // Shader failed
        String infoLog = glGetShaderInfoLog(shaderId);
        // Delete shader
        glDeleteShader(shaderId);
        // Throw compile error
        throw new Exception(infoLog);
      }
    }
		return shaderId;
	}
}
