/*
 * Tracks up to maxFaces faces with UlsMultiTracker on a downscaled frame, reporting landmarks,
 * pupils, Euler angles and a size per face. initTracker or createTracker must run first. It
 * fetches a licence key, caches it encrypted in SharedPreferences, falls back to that cached copy
 * when fetching fails, and then activates and initialises the tracker. detect turns the scaled
 * buffer into a byte array for track, which searches for new faces only while none are tracked and
 * otherwise updates the tracked ones. stop completes the result stream and disposes the tracker.
 */
package com.torsano.video.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.util.Base64;

import com.dramezo.api.service.ThirdPartyObservables;
import com.torsano.base.optional.Optional;
import com.torsano.util.AesUtils;
import com.torsano.util.LocationHelper;
import com.torsano.util.Logger;
import com.torsano.util.TimedEntry;
import com.uls.multifacetrackerlib.UlsMultiTracker;
import com.uls.multifacetrackerlib.UlsTrackerMode;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.webrtc.YuvUtils;

public class UlsFaceTracker extends FrameProcessor
{
	private static final String TAG = UlsFaceTracker.class.getSimpleName();

	private int maxFaces;

	private UlsMultiTracker tracker = null;
	private int faceCount = 0;
	private ByteBuffer scaledBuffer;
	private byte[] copyBuffer;
	private int scale;

	private TimedEntry trackingLimiter = new TimedEntry(TAG, "FaceTracking", 50);
	private TimedEntry detectionLimiter = new TimedEntry(TAG, "FaceDetection", 1);

	public UlsFaceTracker(int maxFaces)
	{
		// 0 or a negative count becomes 1.
		this.maxFaces = Math.max(1, maxFaces);
	}

	public boolean initTracker(Context context)
	{
		// Repeated calls return true without fetching a key again.
		if (tracker != null)
		{
			return true;
		}

		// blockingGet holds the calling thread until the key source answers; a fetched key is
		// cached, an error falls back to the cached one, and if neither exists the key is null.
		String licenseKey = ThirdPartyObservables.getUlseeApiKey2()
				.doOnSuccess((Consumer<String>) key -> storeLicense(context, key))
				.map(Optional::of)
				.onErrorResumeNext(e -> {
					Logger.logErrorWithThrowable(TAG, "UlseeApiKey obtain failed", e);
					// don't pass the error, but let the fallback try to emit the stored key instead
					return Single.just(Optional.ofNullable(loadLicense(context)));
				})
				.blockingGet()
				.orElseNull();

		if (licenseKey == null)
		{
			return false;
		}

		try
		{
			tracker = new UlsMultiTracker(context, maxFaces, UlsMultiTracker.UlsTrackerInterfaceType.NV21_BYTEARRAY);
		}
		catch (RuntimeException e)
		{
			Logger.logErrorWithThrowable(TAG, "UlsMultiTracker construction failed", e);
			return false;
		}
		// If activation fails, initialise is not called; either failure disposes the tracker, so a
		// later call starts over.
		if (!tracker.activate(licenseKey) || !tracker.initialise())
		{
			Logger.logError(TAG, "initialize() failed");
			tracker.dispose();
			tracker = null;
			return false;
		}
		tracker.setHighPrecision(false);
		tracker.setSticky(true);
		tracker.setTrackMode(UlsTrackerMode.TRACK_COMBINED);

		return true;
	}

	/**
	 * scale is the factor that maps the tracker's coordinates back to full-frame pixels.
	 */
	private FaceInfo[] track(byte[] data, int width, int height, int rotation, int scale)
	{
		FaceInfo[] result = null;

		if (tracker == null)
		{
			Logger.logError(TAG, "detect() not initialized");
			return null;
		}

		boolean found = false;

		// search for new faces only while none are tracked
		if (faceCount == 0)
		{
			found = tracker.findFacesAndAdd(
					data,
					width,
					height,
					rotation,
					UlsMultiTracker.ImageDataType.NV21);
		}

		// update sets faceCount to the number of tracked faces; when it drops to 0, the next frame
		// searches again.
		if (found || faceCount > 0)
		{
			faceCount = tracker.update(data, width, height, UlsMultiTracker.ImageDataType.NV21);
		}

		if (faceCount != 0)
		{
			result = new FaceInfo[faceCount];
			for (int index = 0; index < faceCount; index++)
			{
				final float[] landmarks = tracker.getShape(index);
				final float[] angles = tracker.getRotationAngles(index);
				final float[] pupils = tracker.getPupils(index);
				float scaleFactor = tracker.getScaleInImage(index);

				// A face without shape or angles discards the whole frame, including faces already
				// converted.
				if (landmarks == null || angles == null)
				{
					return null;
				}

				// A scale in image of 1.5 at scale 2 gives a size of 40 × 1.5 × 2 = 120.
				float scaleFactor2 = 40f * scaleFactor*scale;

				// Scaling a clone leaves the tracker's own array unchanged.
				final float[] scaledLandmarks = landmarks.clone();
				PointF leftPupil = null;
				PointF rightPupil = null;

				for (int i=0; i < scaledLandmarks.length; i++)
				{
					scaledLandmarks[i] *= scale;
				}

				if (pupils != null)
				{
					// The pupil array holds x and y of the left pupil, then x and y of the right
					// one.
					leftPupil = new PointF(pupils[0]*scale, pupils[1]*scale);
					rightPupil = new PointF(pupils[2]*scale, pupils[3]*scale);
				}

				// Radians to degrees; roll is also offset by -5, so an angle of 0 gives -5.
				float pitchDegrees = (float)(180.0f * angles[0] / Math.PI);
				float yawDegrees = (float)(180.0f * angles[1] / Math.PI);
				float rollDegrees = (float)(180.0f * angles[2] / Math.PI - 5.0);

				// The center is the x,y pair at indices 54 and 55, landmark 27. detect passes 360
				// - r as rotation, so the stored value is r + 90; a frame rotation of 90 gives
				// 180.
				result[index] = new FaceInfo(
						new PointF(scaledLandmarks[54], scaledLandmarks[55]),
						scaleFactor2,
						pitchDegrees,
						yawDegrees,
						rollDegrees,
						scaledLandmarks,
						leftPupil,
						rightPupil,
						360-rotation+90);
			}
		}

		return result;
	}

	// TODO extract to helper-class
	private void storeLicense(Context context, String key)
	{
		try
		{
			// Nothing is stored when there is no device id.
			final SharedPreferences sharedPreferences = context.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
			final String deviceId = LocationHelper.getDeviceId(context);
			if (deviceId != null)
			{
				final byte[] buildBytes = deviceId.getBytes();
				// The device id bytes, cut to at most 32, are the first argument of both
				// AesUtils.encrypt here and AesUtils.decrypt in loadLicense.
				final byte[] smallBuildBytes = (buildBytes.length > 32) ? Arrays.copyOf(buildBytes, 32) : buildBytes;
				final byte[] cipher = AesUtils.encrypt(smallBuildBytes, key.getBytes());
				final String base64Cipher = Base64.encodeToString(cipher, Base64.DEFAULT);
				// apply writes the preference asynchronously.
				sharedPreferences.edit().putString("PREFS_ULS_LICENSE", base64Cipher).apply();
			}
		}
		catch (GeneralSecurityException e)
		{
			Logger.logErrorWithThrowable(TAG, "encrypt uls-license failed", e);
		}
	}

	private String loadLicense(Context context)
	{
		// Returns null when there is no device id, nothing is cached or decryption fails.
		final SharedPreferences sharedPreferences = context.getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
		final String cipherString = sharedPreferences.getString("PREFS_ULS_LICENSE", null);
		final String deviceId = LocationHelper.getDeviceId(context);
		if (deviceId != null)
		{
			final byte[] buildBytes = deviceId.getBytes();
			final byte[] smallBuildBytes = (buildBytes.length > 32) ? Arrays.copyOf(buildBytes, 32) : buildBytes;
			try
			{
				if (cipherString != null)
				{
					final byte[] cipherBytes = Base64.decode(cipherString, Base64.DEFAULT);
					final byte[] plainBytes = AesUtils.decrypt(smallBuildBytes, cipherBytes);
					return new String(plainBytes, Charset.defaultCharset());
				}
			}
			catch (GeneralSecurityException e)
			{
				Logger.logErrorWithThrowable(TAG, "decrypt cached uls-license failed", e);
			}
		}
		return null;
	}

	public boolean createTracker(Context ctx)
	{
		if(initTracker(ctx) == false)
		{
			Logger.logError(TAG, "createUlsTracker() failed");
			// stop completes the result stream, so this instance publishes nothing afterwards.
			stop();
			return false;
		}
		return true;
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void release()
	{
	}

	@Override
	protected ByteBuffer preprocess(ByteBuffer frame, int width, int height, int rotation)
	{
		// TODO make scale configurable
		scale = (width > 640) ? 2 : 1;
		// Frames wider than 640 are halved: 1280x720 becomes 640x360, and the buffer gets 230400
		// bytes at one byte per pixel.
		final int destWidth = width / scale;
		final int destHeight = height / scale;
		if (scaledBuffer == null || scaledBuffer.capacity() < destWidth * destHeight)
		{
			// allocate with one byte per pixel
			scaledBuffer = ByteBuffer.allocateDirect(destWidth * destHeight);
		}
		YuvUtils.scalePlane(frame, width, height, scaledBuffer, destWidth, destHeight, YuvUtils.FilterMode.Box);
		return scaledBuffer;
	}

	@Override
	protected void detect(ByteBuffer frame, int width, int height, int rotation, long timestampNs)
	{
		final int destWidth = width / scale;
		final int destHeight = height / scale;
		// Relies on the buffer having a backing array.
		byte[] data = frame.array();

		// the array of a wrapped buffer may contain additional data
		int offset = frame.arrayOffset();
		if (offset > 0)
		{
			// allocate an array large enough for the buffer
			if (copyBuffer == null || copyBuffer.length < frame.capacity())
			{
				// Copies capacity bytes starting at arrayOffset, so index 0 of the copy is the
				// buffer's first byte.
				copyBuffer = new byte[frame.capacity()];
			}
			// copy buffer data into a plain array
			System.arraycopy(frame.array(), frame.arrayOffset(), copyBuffer, 0, frame.capacity());
			// IMPORTANT: use copy buffer
			data = copyBuffer;
		}
		// track stores 360 minus this value plus 90 as each face's rotation.
		int useRotation = 360 - rotation;

		final FaceInfo[] faceInfo = track(data, destWidth, destHeight, useRotation, scale);
		// A missing tracker or no faces gives null, which publish sends as an empty Optional.
		publish(faceInfo);
	}

	@Override
	public void stop()
	{
		super.stop();
		// The null check lets stop run more than once.
		if (tracker != null)
		{
			tracker.dispose();
			tracker = null;
		}
	}
}
