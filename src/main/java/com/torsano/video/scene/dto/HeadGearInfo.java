/*
 * Holds one head-gear entry from scene JSON: a model name, an occluder flag, pivot and action
 * types, an integer centre offset and an animation loop count. Unknown keys are ignored. When the
 * JSON leaves a field out, the initializer value remains, for example a face-centre pivot, no
 * action and a z offset of -25.
 */
package com.torsano.video.scene.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torsano.video.scene.facemap.FaceAction;
import com.torsano.video.scene.facemap.FacePivotInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HeadGearInfo {
    private String headGearName;
    private boolean useOccluder;
    private FacePivotInfo.PivotType pivotType = FacePivotInfo.PivotType.FACE_CENTER;
    private FaceAction.ActionType actionType = FaceAction.ActionType.NONE;
    private int centerOffsetX = 0;
    private int centerOffsetY = 0;
    private int centerOffsetZ = -25;
    private int animLoopCount = 0;

    public boolean getUseOccluder() {
        return useOccluder;
    }

    public String getHeadGearName() {
        return headGearName;
    }

    public FacePivotInfo.PivotType getPivotType() {
        return pivotType;
    }

    public FaceAction.ActionType getActionType() {
        return actionType;
    }

    public int getCenterOffsetX() {
        return centerOffsetX;
    }

    public int getCenterOffsetY() {
        return centerOffsetY;
    }

    public int getCenterOffsetZ() {
        return centerOffsetZ;
    }

    public int getAnimLoopCount() {
        return animLoopCount;
    }
}
