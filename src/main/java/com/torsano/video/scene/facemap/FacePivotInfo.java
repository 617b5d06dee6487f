/*
 * Computes an anchor point on a tracked face, chosen by a pivot type and optionally gated by a
 * face action such as an open mouth. The constructor fixes both, defaulting to the face centre and
 * no action. computePivot reads the face's centre, landmarks or pupils and returns a new point. It
 * returns null when the face is missing, the action does not match or the needed data is absent.
 */
package com.torsano.video.scene.facemap;

import android.graphics.PointF;

import com.torsano.video.scene.facemap.FaceAction.ActionType;
import com.torsano.video.tracking.FaceInfo;

/**
 * Encapsulates pivot evaluation logic.
 */
public class FacePivotInfo {
    /** Supported pivot types */
    public enum PivotType {
        NONE,
        MOUTH,
        NOSE_BOTTOM,
        EYE_LEFT_CENTER,
        EYE_RIGHT_CENTER,
        FACE_CENTER,
        FACE_CENTER_LEGACY,

        ;

        /**
         * Lowercase text keys for the pivot types; sized for the seven entries.
         */
        private static android.support.v4.util.ArrayMap<String, PivotType> lookup = new android.support.v4.util.ArrayMap<>(7);
        static {
            lookup.put("none", NONE);
            lookup.put("mouth", MOUTH);
            lookup.put("nose", NOSE_BOTTOM);
            lookup.put("eyeleft", EYE_LEFT_CENTER);
            lookup.put("eyeright", EYE_RIGHT_CENTER);
            lookup.put("face", FACE_CENTER);
            lookup.put("facelegacy", FACE_CENTER_LEGACY);
        }
    }

    private PivotType pivotType;
    private ActionType actionType;

    public FacePivotInfo(PivotType pivot, ActionType action) {
        this.pivotType = pivot == null ? PivotType.FACE_CENTER : pivot;
        this.actionType = action == null ? ActionType.NONE : action;
    }

    public PivotType getPivotType() {
        return pivotType;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public PointF computePivot(FaceInfo face) {
        // ActionType.NONE is tested first so it never reaches matchesAction; any other action must
        // match the current landmarks.
        if (face != null && (actionType == ActionType.NONE ||
            FaceAction.matchesAction(face, actionType))) {
            PointF ret = new PointF();

            if (pivotType == PivotType.FACE_CENTER ||
                pivotType == PivotType.FACE_CENTER_LEGACY) {
                ret.x = face.center.x;
                ret.y = face.center.y;
            }

            else if (pivotType == PivotType.MOUTH) {
                float[] landmarks = face.landmarks;

                if (landmarks == null) {
                    return null;
                }

                // Midpoint of landmark points 61 and 64, which are stored as x,y pairs at 2i and
                // 2i+1; for example, x values 100 and 140 give 120.
                ret.x = (landmarks[122] + landmarks[128]) * 0.5f;
                ret.y = (landmarks[123] + landmarks[129]) * 0.5f;
            }

            else if (pivotType == PivotType.NOSE_BOTTOM) {
                // Landmark point 33, read as an x,y pair.
                ret.x = face.landmarks[33 * 2];
                ret.y = face.landmarks[33 * 2 + 1];
            }

            else if (pivotType == PivotType.EYE_LEFT_CENTER) {
                if (face.leftPupil == null) {
                    return null;
                }

                ret.x = face.leftPupil.x;
                ret.y = face.leftPupil.y;
            }

            else if (pivotType == PivotType.EYE_RIGHT_CENTER) {
                if (face.rightPupil == null) {
                    return null;
                }

                ret.x = face.rightPupil.x;
                ret.y = face.rightPupil.y;
            }

            else {
                // PivotType.NONE yields no pivot.
                return null;
            }

            return ret;
        }

        return null;
    }
}
