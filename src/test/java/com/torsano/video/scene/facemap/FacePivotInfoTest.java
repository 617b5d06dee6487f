/*
 * Checks FaceAction.matchesAction and FacePivotInfo.computePivot on a hand-built FaceInfo of size
 * 100, where the vertical gap between landmarks 61 and 64 switches the mouth between open and
 * closed.
 */
package com.torsano.video.scene.facemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.torsano.video.scene.facemap.FaceAction.ActionType;
import com.torsano.video.tracking.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacePivotInfoTest {
    /** A face of size 100 whose mouth points (61 and 64) are mouthGap apart vertically. */
    private static FaceInfo face(float mouthGap) {
        // Index 2k holds landmark k's x: 122/123 are point 61, 128/129 point 64 and 66/67 point 33
        // at (48, 60); the rest stay 0.
        float[] landmarks = new float[136];
        landmarks[122] = 50;
        landmarks[123] = 80;
        landmarks[128] = 50;
        landmarks[129] = 80 + mouthGap;
        landmarks[66] = 48;
        landmarks[67] = 60;
        return new FaceInfo(new PointF(50, 50), 100, 0, 0, 0, landmarks, new PointF(30, 40), null, 0);
    }

    @Test
    public void mouthCountsAsOpenFromFifteenPercentOfFaceSize() {
        // A gap of 15 px on size 100 is exactly 15% and counts as open; 14 px counts as closed.
        assertTrue(FaceAction.matchesAction(face(15), ActionType.MOUTH_OPEN));
        assertFalse(FaceAction.matchesAction(face(14), ActionType.MOUTH_OPEN));
        assertTrue(FaceAction.matchesAction(face(14), ActionType.MOUTH_CLOSE));
        assertTrue(FaceAction.matchesAction(null, ActionType.NONE));
    }

    @Test
    public void mouthPivotIsMidpointOfMouthPoints() {
        PointF pivot = new FacePivotInfo(FacePivotInfo.PivotType.MOUTH, null).computePivot(face(20));
        assertEquals(50, pivot.x, 1e-4);
        // (80 + 100) / 2 = 90 for a gap of 20.
        assertEquals(90, pivot.y, 1e-4);
    }

    @Test
    public void pivotExistsOnlyWhileActionMatches() {
        FacePivotInfo info = new FacePivotInfo(FacePivotInfo.PivotType.NOSE_BOTTOM, ActionType.MOUTH_OPEN);
        // At a 5 px gap MOUTH_OPEN fails, so there is no pivot; at 30 px the pivot is landmark 33.
        assertNull(info.computePivot(face(5)));
        PointF nose = info.computePivot(face(30));
        assertEquals(48, nose.x, 1e-4);
        assertEquals(60, nose.y, 1e-4);
    }

    @Test
    public void missingPupilGivesNoPivotAndNullTypeFallsBackToFaceCenter() {
        assertNull(new FacePivotInfo(FacePivotInfo.PivotType.EYE_RIGHT_CENTER, null).computePivot(face(0)));
        PointF center = new FacePivotInfo(null, null).computePivot(face(0));
        // Matches the centre (50, 50) given to FaceInfo.
        assertEquals(50, center.x, 1e-4);
    }
}
