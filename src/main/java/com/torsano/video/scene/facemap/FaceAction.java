package com.torsano.video.scene.facemap;

import com.torsano.video.tracking.FaceInfo;

/**
 * Face action detection logic.
 */
public class FaceAction {
    /** Supported action types */
    public enum ActionType {
        NONE,
        MOUTH_OPEN,
        MOUTH_CLOSE,

        ;

        private static android.support.v4.util.ArrayMap<String, ActionType> lookup = new android.support.v4.util.ArrayMap<>(7);
        static {
            lookup.put("none", NONE);
            lookup.put("mouth_open", MOUTH_OPEN);
            lookup.put("mouth_close", MOUTH_CLOSE);
        }
    }

    /**
     * Checks if described action is matched by given face data.
     * @return <code>true</code> if described action is matched by given face data. Always returns <code>true</code> for {@link ActionType#NONE} action type. 
     */
    public static boolean matchesAction(FaceInfo face, ActionType actionType) {
        // NONE matches even when face is null or has no landmarks.
        if (actionType == ActionType.NONE) {
            return true;
        }

        if (face != null &&
            actionType != null && face.landmarks != null) {
            final float[] landmarks = face.landmarks;
            boolean mouthOpen = false;

            if (actionType == ActionType.MOUTH_OPEN ||
                actionType == ActionType.MOUTH_CLOSE) {
                final float scale = face.size;
                // Offset between the points at indices 122/123 and 128/129, divided by face size
                // so the test does not depend on how large the face appears.
                final float x1 = (landmarks[122] - landmarks[128]) / scale;
                final float y1 = (landmarks[123] - landmarks[129]) / scale;

                // Squared lengths avoid a sqrt: 0.0225 is 0.15², so the mouth counts as open from
                // 15% of face size.
                mouthOpen = x1*x1 + y1*y1 >= 0.0225f;

                return (mouthOpen && actionType == ActionType.MOUTH_OPEN) ||
                       (!mouthOpen && actionType == ActionType.MOUTH_CLOSE);
            }
        }

        return false;
    }
}
