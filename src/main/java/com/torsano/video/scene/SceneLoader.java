/*
 * Reads scene files into memory and imports them with Jassimp. loadBytes opens the source from the
 * Android assets when a Context is present, otherwise from baseDir on disk. It optionally wraps
 * the stream in AES decryption and then reads it whole. loadScene feeds those bytes to Jassimp
 * with a fixed set of post-processing steps. Failures are logged or printed and reach callers as a
 * null result rather than an exception.
 */
package com.torsano.video.scene;

import android.content.Context;

import com.torsano.util.AesUtils;
import com.torsano.util.Logger;
import com.torsano.util.StreamUtils;
import com.torsano.video.scene.assimp.AssimpWrapperProvider;

import jassimp.AiPostProcessSteps;
import jassimp.AiScene;
import jassimp.Jassimp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

public class SceneLoader implements SceneProvider {

	private static final String TAG = SceneLoader.class.getSimpleName();

	/**
	 * When non-null, assets are used and baseDir is ignored.
	 */
	private Context context;
	/**
	 * Nothing in this class assigns it, so new File(null, name) resolves the name on its own, as
	 * java.io.File does for a null parent.
	 */
	private String baseDir;
	/**
	 * When null the stream is read as stored; otherwise it is decrypted with this key.
	 */
	private String decryptKey;

	public SceneLoader(Context context, String decryptKey) {
		this.context = context;
		this.decryptKey = decryptKey;
	}

    /** Loads scene as array of bytes in memory decrypting if necessary */
    public byte[] loadBytes(String sourceName) {
        byte[] bytes = null;
        if (sourceName != null) {
            // Stays empty for asset loads, so a missing asset logs only the " not found " text.
            String debugSource = "";
            InputStream stream = null;
            try {
                if (context != null) {
                    stream = context.getAssets().open(sourceName);
                } else {
                    File file = new File(baseDir, sourceName);
                    debugSource = file.getAbsolutePath();
                    stream = new FileInputStream(debugSource);
                }
                // stream now refers to the decrypting wrapper, and that wrapper is what the
                // finally block closes.
                if (decryptKey != null)
                    stream = AesUtils.decryptStreamWithKey(stream, decryptKey);
                bytes = StreamUtils.readBytes(stream);
            } catch (FileNotFoundException e) {
                Logger.logErrorWithThrowable(TAG, debugSource + " not found ", e);
            } catch (IOException e) {
                Logger.logErrorWithThrowable(TAG, "Failed to load input stream to bytes ", e);
            } catch (GeneralSecurityException e) {
                Logger.logErrorWithThrowable(TAG, "Failed to decrypt input stream ", e);
            } finally {
                // Runs whether reading succeeded or threw.
                StreamUtils.closeQuietly(stream);
            }
        }
        // Null when sourceName is null or any load, read or decrypt step failed.
        return bytes;
    }

	/** Creates a session bound to this provider */
	public AnimatedImageTexture createSession() {
		return new AnimatedImageTexture(this);
	}

	/** Loads scene bytes and imports them into an AiScene */
	public AiScene loadScene(String sourceName) {
        AiScene scene = null;
        byte[] bytes = loadBytes(sourceName);
        if (bytes != null) {
            try {
	            // The wrapper provider is set on every call, before the import that uses it.
	            Jassimp.setWrapperProvider(new AssimpWrapperProvider());
                // Requests tangents, smoothed normals, triangles only, meshes split by primitive
                // type and merged duplicate vertices.
                Set<AiPostProcessSteps> steps = new HashSet<>();
                steps.add(AiPostProcessSteps.CALC_TANGENT_SPACE);
                steps.add(AiPostProcessSteps.GEN_SMOOTH_NORMALS);
                steps.add(AiPostProcessSteps.TRIANGULATE);
                steps.add(AiPostProcessSteps.SORT_BY_PTYPE);
				steps.add(AiPostProcessSteps.JOIN_IDENTICAL_VERTICES);
                scene = Jassimp.importFromMemory(bytes, steps);
            } catch (Exception | LinkageError e) {
                e.printStackTrace();
            }
        }
	    return scene;
	}

}
