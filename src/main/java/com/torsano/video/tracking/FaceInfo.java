/*
 * Holds one face result: center, size, three Euler angles, optional landmark coordinates, pupil
 * points and a rotation, filled by the trackers and passed out through FrameProcessor.publish.
 */
package com.torsano.video.tracking;

import android.graphics.PointF;

public class FaceInfo
{
	public final PointF center;
	public final float size;
	public final float eulerX;
	public final float eulerY;
	public final float eulerZ;
	public final float[] landmarks;
	public final PointF leftPupil;
	public final PointF rightPupil;
	public final int rotation;

	/**
	 * Short form used by the two detectors that only know roll: eulerX, eulerY and rotation become
	 * 0, and landmarks and pupils become null.
	 */
	public FaceInfo(PointF center, float size, float eulerZ)
	{
		this(center, size, 0, 0, eulerZ, null, null, null, 0);
	}

	public FaceInfo(PointF center, float size, float eulerX, float eulerY, float eulerZ, float[] landmarks, PointF leftPupil, PointF rightPupil, int rotation)
	{
		this.center = center;
		this.size = size;
		this.eulerX = eulerX;
		this.eulerY = eulerY;
		this.eulerZ = eulerZ;
		this.landmarks = landmarks;
		this.leftPupil = leftPupil;
		this.rightPupil = rightPupil;
		this.rotation = rotation;
	}

	@Override
	public String toString()
	{
		// Leaves out landmarks, pupils and rotation.
		return "center: " + center + ", size: " + size + ", eulerX: " + eulerX + ", eulerY: " + eulerY + ", eulerZ: " + eulerZ;
	}
}
