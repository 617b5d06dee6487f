/*
 * Detects faces with the Play services vision FaceDetector, which a LargestFaceFocusingProcessor
 * wraps so that only one face is reported. initDetector must succeed before frames arrive. detect
 * then scales a single plane of the frame and passes it to receiveFrame. Results come back through
 * DetectorListener callbacks, which smooth the face against history and publish it rotated into
 * frame coordinates. lock keeps detect's receiveFrame and stop's release from running together.
 */
package com.torsano.video.tracking;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.Build;

import com.google.android.gms.vision.face.FaceDetector;
import com.torsano.geometry.PointMath;
import com.torsano.util.Logger;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.webrtc.YuvUtils;

public class GmsFaceTracker extends FrameProcessor
{
	public static final String TAG = GmsFaceTracker.class.getSimpleName();

	/**
	 * Guards detector and processor across initDetector, detect and stop.
	 */
	private final Object lock = new Object();
	private final LinkedList<FaceInfo> history = new LinkedList<>();

	private FaceDetector detector;
	private com.google.android.gms.vision.face.LargestFaceFocusingProcessor processor;

	/**
	 * Set by initDetector; when true, preprocess always halves frames.
	 */
	private boolean useLargeFrames;
	/**
	 * Written by detect and read by the listener to mirror x after the axis swap.
	 */
	private float frameWidth;
	/**
	 * Used as the frame id; reset sets it back to 0.
	 */
	private int frameIndex;

	// used for rescaling
	private ByteBuffer scaledBuffer;
	private int scale;

	public boolean initDetector(Context context)
	{
		if (isServiceAvailable(context))
		{
			// Both the library's compiled-in version constant and the installed package version
			// must reach the threshold; getPlayServicesVersion returns -1 on failure, which yields
			// false.
			useLargeFrames = (com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 8400000 && getPlayServicesVersion(context) >= 8400000);

			synchronized (lock)
			{
				Logger.logDebug(TAG, "creating new FaceDetector instance");
				detector = new FaceDetector.Builder(context)
						.setLandmarkType(0)
						.setMode(0)
						.setClassificationType(0)
						.build();
				processor = new com.google.android.gms.vision.face.LargestFaceFocusingProcessor(detector, new DetectorListener());
				// Attaching the processor routes every detection from receiveFrame to
				// DetectorListener.
				detector.setProcessor(processor);
				return true;
			}
		}

		return false;
	}

	@Override
	public void reset()
	{
		frameIndex = 0;
	}

	@Override
	public void release()
	{
		clearHistory();
	}

	@Override
	protected ByteBuffer preprocess(ByteBuffer inputBuffer, int width, int height, int rotation)
	{
		// A 640x480 frame gives scale 2; a 320x240 frame gives scale 1, because 240 is not above
		// 300, unless useLargeFrames is set.
		scale = (useLargeFrames || (width > 300 && height > 300)) ? 2 : 1;
		// TODO make scale configurable
		final int destWidth = width / scale;
		final int destHeight = height / scale;
		// One byte per pixel, as only a single plane is scaled into this buffer.
		if (scaledBuffer == null || scaledBuffer.capacity() < destWidth * destHeight)
		{
			scaledBuffer = ByteBuffer.allocateDirect(destWidth * destHeight);
		}

		YuvUtils.scalePlane(inputBuffer, width, height, scaledBuffer, destWidth, destHeight, YuvUtils.FilterMode.Box);

		return scaledBuffer;
	}

	@Override
	protected void detect(ByteBuffer frame, int width, int height, int rotation, long timestampNs)
	{
		// Same sizes preprocess used; scale still holds this frame's value because submitFrame
		// runs the next preprocess only after this task is done.
		final int destWidth = width / scale;
		final int destHeight = height / scale;

		frameIndex++;

		frameWidth = width;

		try
		{
			// An unsupported rotation makes rotationToIndex throw, which the catch below logs, so
			// that frame is skipped.
			com.google.android.gms.vision.Frame videoFrame = new com.google.android.gms.vision.Frame.Builder()
					.setImageData(frame, destWidth, destHeight, ImageFormat.YV12)
					.setRotation(rotationToIndex(rotation))
					.setTimestampMillis(TimeUnit.NANOSECONDS.toMillis(timestampNs))
					.setId(frameIndex)
					.build();

			synchronized (lock)
			{
				// Detections from this call are delivered to DetectorListener through the
				// processor.
				detector.receiveFrame(videoFrame);
			}
		}
		catch (Exception e)
		{
			Logger.logErrorWithThrowable(TAG, "exception during face detection", e);
		}
	}

	@Override
	public void stop()
	{
		super.stop();

		synchronized (lock)
		{
			// The null check lets stop run more than once.
			if (detector != null)
			{
				Logger.logDebug(TAG, "releasing new FaceDetector instance");
				detector.release();
				processor.release();
				detector = null;
			}
		}
	}

	/**
	 * Receives the tracked face from the processor; onUpdate turns it into a published FaceInfo,
	 * onMissing publishes an empty result and onDone also clears history.
	 */
	private class DetectorListener extends com.google.android.gms.vision.Tracker<com.google.android.gms.vision.face.Face>
	{
		@Override
		public void onNewItem(int i, com.google.android.gms.vision.face.Face face)
		{
		}

		@Override
		public void onUpdate(com.google.android.gms.vision.Detector.Detections<com.google.android.gms.vision.face.Face> detections, com.google.android.gms.vision.face.Face face)
		{
			final FaceInfo faceInfo = toFaceInfo(face);
			final FaceInfo smoothedInfo = smoothWithHistory(faceInfo);
			addToHistory(faceInfo);

			// swap the axes to map the center back into frame coordinates
			final PointF center = new PointF(frameWidth - smoothedInfo.center.y, smoothedInfo.center.x);
			FaceInfo faceInfo2 = new FaceInfo(center, smoothedInfo.size, 90 - smoothedInfo.eulerZ);
			publish(new FaceInfo[]{faceInfo2});
		}

		@Override
		public void onMissing(com.google.android.gms.vision.Detector.Detections<com.google.android.gms.vision.face.Face> detections)
		{
			// History is kept while the face is missing, so a face reappearing nearby is still
			// smoothed with earlier results.
			super.onMissing(detections);
			publish(null);
		}

		@Override
		public void onDone()
		{
			clearHistory();
			publish(null);
		}
	}

	// helpers

	private int rotationToIndex(int rotation)
	{
		// Maps 0, 90, 180 and 270 degrees to 0 to 3; any other value throws
		// IllegalArgumentException.
		switch (rotation)
		{
			case 0:
				return 0;

			case 90:
				return 1;

			case 180:
				rotation = 2;
				break;

			case 270:
				rotation = 3;
				break;

			default:
				throw new IllegalArgumentException("rotation");
		}
		return rotation;
	}

	private void addToHistory(FaceInfo faceInfo)
	{
		synchronized (history)
		{
			history.addFirst(faceInfo);
			// Keeps at most five entries by dropping the oldest.
			if (history.size() > 5)
			{
				history.removeLast();
			}
		}
	}

	private void clearHistory()
	{
		synchronized (history)
		{
			history.clear();
		}
	}

	private FaceInfo toFaceInfo(com.google.android.gms.vision.face.Face face)
	{
		// Takes the center of the bounding box and scales it back to full-frame pixels.
		final PointF faceTopLeft = face.getPosition();
		final float faceWidth = face.getWidth();
		final float faceHeight = face.getHeight();
		final float faceX = faceTopLeft.x + faceWidth / 2f;
		final float faceY = faceTopLeft.y + faceHeight / 2f;
		final PointF center = new PointF(faceX * scale, faceY * scale);

		// A face 100 pixels wide at scale 2 gives a size of 0.72 × 2 × 100 = 144.
		final float size = 0.72f * scale * face.getWidth();
		return new FaceInfo(
				center,
				size,
				face.getEulerZ());
	}


	/**
	 * Applies "majority voting" to remove outliers from the latest faceInfo result. This works as follows:
	 * - iteratively calculate averages boosted by neighbouring elements in the history
	 * - apply the threshold as soon as the neighbours deviate too much from the current element
	 */
	private FaceInfo smoothWithHistory(FaceInfo current)
	{
		// Same per-attribute run as in the platform detector: each average stops at the first
		// history entry that differs by 5 or more from the current value.
		final PointF initialPosition = current.center;
		final float initialSize = current.size;
		final float initialAngle = current.eulerZ;

		float positionXSum = initialPosition.x;
		float positionYSum = initialPosition.y;
		float sizeSum = initialSize;
		float angleSum = initialAngle;
		int positionCount = 1;
		int sizeCount = 1;
		int angleCount = 1;

		boolean stillMatchingPosition = true;
		boolean stillMatchingSize = true;
		boolean stillMatchingAngle = true;

		synchronized (history)
		{
			for (FaceInfo item : history)
			{
				final PointF historicalPosition = item.center;
				final float historicalSize = item.size;
				final float historicalAngle = item.eulerZ;

				// check if more elements can be included in the average
				if (stillMatchingPosition)
				{
					if (PointMath.distance(initialPosition, historicalPosition) < 5)
					{
						positionXSum += historicalPosition.x;
						positionYSum += historicalPosition.y;
						positionCount++;
					}
					else
					{
						stillMatchingPosition = false;
					}
				}
				if (stillMatchingSize)
				{
					if (Math.abs(historicalSize - initialSize) < 5)
					{
						sizeSum += historicalSize;
						sizeCount++;
					}
					else
					{
						stillMatchingSize = false;
					}
				}
				if (stillMatchingAngle)
				{
					if (Math.abs(historicalAngle - initialAngle) < 5)
					{
						angleSum += historicalAngle;
						angleCount++;
					}
					else
					{
						stillMatchingAngle = false;
					}
				}
			}
		}

		final PointF result = new PointF(positionXSum / positionCount, positionYSum / positionCount);
		return new FaceInfo(result, sizeSum / sizeCount, angleSum / angleCount);
	}

	private boolean isServiceAvailable(Context context)
	{
		final String buildProduct = "playstoreNormal";
		// not used on API 19 or in the playstoreX86 build
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || buildProduct.equals("playstoreX86"))
		{
			return false;
		}
		else
		{
			// A result of 0 means the service is available.
			return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
		}
	}

	private int getPlayServicesVersion(Context context)
	{
		try
		{
			// Returns -1 when there is no package manager or the lookup throws, e.g. when the
			// package is not installed.
			final PackageManager manager = context.getPackageManager();
			if (manager != null)
			{
				return manager.getPackageInfo("com.google.android.gms", 0).versionCode;
			}
		}
		catch (Exception e)
		{
			// ignore
		}
		return -1;
	}
}
