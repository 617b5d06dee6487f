/*
 * Detects one face per frame with the platform android.media.FaceDetector and publishes a smoothed
 * position, size and roll angle. FrameProcessor runs preprocess on the caller's thread, which
 * halves the NV21 frame into an RGB565 direct buffer. It then runs detect on its worker thread,
 * which copies that buffer into a bitmap, runs detection and maps the first face back to
 * full-frame coordinates. detect reads the scale field that preprocess sets, so preprocess must
 * run first. Raw results are kept newest-first in history, at most five, for smoothWithHistory to
 * average; a frame with no face clears it.
 */
package com.torsano.video.tracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.torsano.capture.FrameConverter;
import com.torsano.geometry.PointMath;
import com.torsano.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

public class AndroidFaceDetector extends FrameProcessor
{
	public static final String TAG = AndroidFaceDetector.class.getSimpleName();

	/**
	 * Holds unsmoothed results only; every access locks the list itself, so release from another
	 * thread cannot interleave with detect on the executor thread.
	 */
	private final LinkedList<FaceInfo> history = new LinkedList<>();

	private FaceDetector detector;
	/**
	 * Output array for findFaces, sized maxFaces; it is recreated together with detector whenever
	 * the frame size changes.
	 */
	private FaceDetector.Face[] faces;

	private ByteBuffer scaledBuffer;
	private Bitmap bitmap;
	private int maxFaces = 1;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Divisor used in preprocess and multiplier in toFaceInfo; preprocess sets it to 2 for every
	 * frame.
	 */
	private int scale;

	/**
	 * Returns true for any context.
	 */
	public boolean isAvailable(Context context)
	{
		return true;
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void release()
	{
		clearHistory();
	}

	@Override
	protected ByteBuffer preprocess(ByteBuffer inputBuffer, int width, int height, int rotation)
	{
		scale = 2;
		// TODO make scale configurable
		final int destWidth = width / scale;
		final int destHeight = height / scale;
		// The buffer is reused while large enough; a 640x480 frame becomes 320x240 at two bytes
		// per pixel, so 153600 bytes.
		if (scaledBuffer == null || scaledBuffer.capacity() < destWidth * destHeight * 2)
		{
			// allocate with two bytes per pixel
			scaledBuffer = ByteBuffer.allocateDirect(destWidth * destHeight * 2);
		}

		// NV21 -> RGB565
		FrameConverter.convertNv21ToRgb565(inputBuffer, width, height, scaledBuffer, destWidth, destHeight, rotation);

		return scaledBuffer;
	}

	@Override
	protected void detect(ByteBuffer frame, int width, int height, int rotation, long timestampNs)
	{
		// frameWidth and frameHeight start at 0, so the first frame always builds the detector and
		// bitmap; both must match the scaled size that preprocess converted to.
		if (frameWidth != width || frameHeight != height)
		{
			// create new instances with new dimensions
			final int detectionWidth = width / scale;
			final int detectionHeight = height / scale;

			frameWidth = width;
			frameHeight = height;
			detector = new FaceDetector(detectionWidth, detectionHeight, maxFaces);
			bitmap = Bitmap.createBitmap(detectionWidth, detectionHeight, Bitmap.Config.RGB_565);
			faces = new FaceDetector.Face[maxFaces];
		}

		((Buffer) frame).clear();
		bitmap.copyPixelsFromBuffer(frame);

		// detectFaces returns -1 on an exception; then neither branch runs, so nothing is
		// published and history is kept.
		final int numFaces = detectFaces(bitmap);

		if (numFaces > 0)
		{
			final FaceInfo faceInfo = toFaceInfo(faces[0]);
			// Smoothing runs before the raw result is stored, so the current face is never
			// averaged with itself.
			final FaceInfo smoothedInfo = smoothWithHistory(faceInfo);
			addToHistory(faceInfo);

			// Swaps the axes, mirrors against width and shifts both by half the size: width 640,
			// center (200,300), size 100 gives (640-300-50, 200-50) = (290,150).
			PointF centerPoint = new PointF(width - smoothedInfo.center.y - smoothedInfo.size / 2f, smoothedInfo.center.x - smoothedInfo.size / 2f);
			publish(new FaceInfo[]{new FaceInfo(centerPoint, smoothedInfo.size, 90 - smoothedInfo.eulerZ)});
		}
		else if (numFaces == 0)
		{
			clearHistory();
			publish(null);
		}
	}

	private int detectFaces(Bitmap bitmap)
	{
		// Clears entries left from an earlier frame so faces[0] cannot hold a stale face.
		Arrays.fill(faces, null);
		int numFaces = 0;
		try
		{
			numFaces = detector.findFaces(bitmap, faces);
		}
		catch (Exception e)
		{
			Logger.logErrorWithThrowable(TAG, "exception during face detection", e);
			numFaces = -1;
		}

		return numFaces;
	}

	private FaceInfo toFaceInfo(FaceDetector.Face face)
	{
		if (face == null)
		{
			return null;
		}
		final PointF midPoint = new PointF();
		face.getMidPoint(midPoint);
		return new FaceInfo(
				new PointF(midPoint.x * scale, midPoint.y * scale),
				face.eyesDistance() * (2.1f * scale),
				face.pose(FaceDetector.Face.EULER_Z));
	}

	private void addToHistory(FaceInfo faceInfo)
	{
		synchronized (history)
		{
			history.addFirst(faceInfo);
			// Keeps at most five entries by dropping the oldest at the tail.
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

	/**
	 * Applies "majority voting" to remove outliers from the latest faceInfo result. This works as follows:
	 * - iteratively calculate averages boosted by neighbouring elements in the history
	 * - apply the threshold as soon as the neighbours deviate too much from the current element
	 */
	private FaceInfo smoothWithHistory(FaceInfo current)
	{
		// Averages each attribute separately: it starts from the current value and walks history
		// newest-first, stopping at the first entry that differs by 5 or more. With size 100 and
		// history sizes [102, 98, 110, 101], the result is (100+102+98)/3 = 100; 110 ends the run,
		// so 101 is ignored.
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
					// Position uses the point distance in full-frame pixels; size and angle below
					// use the absolute difference.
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
}
