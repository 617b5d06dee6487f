/*
 * Describes one sticker from scene JSON: pivot, action and scale types, a loop count, rotation
 * axes, integer centre offsets, guide rectangle and image sizes, and a texture name. Rotation axes
 * are stored as a three-bit mask, and in JSON they appear as a string such as "xz" through the
 * string getter and setter. The int form is excluded from JSON. Whether a sticker counts as
 * animated depends only on the texture file's extension.
 */
package com.torsano.video.scene.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torsano.util.FileUtils;
import com.torsano.video.scene.facemap.FaceAction;
import com.torsano.video.scene.facemap.FacePivotInfo;
import com.torsano.video.scene.sticker.Sticker;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StickerInfo {

    // bit flags for the rotation axes
    private static final int Xyz = 1;
    private static final int xYz = 2;
    private static final int xyZ = 4;

    private FacePivotInfo.PivotType pivotType = FacePivotInfo.PivotType.NONE;
    private FaceAction.ActionType actionType = FaceAction.ActionType.NONE;
    private Sticker.ScaleType scaleType = Sticker.ScaleType.FIT_XY;
    private int loopCount;
    private int rotationAxis = Xyz | xYz | xyZ;
    private int centerOffsetX;
    private int centerOffsetY;
    private int centerOffsetZ;
    private int guideRectWidth;
    private int guideRectHeight;
    private int guideImageWidth;
    private int guideImageHeight;
    private String textureName;

    public FacePivotInfo.PivotType getPivotType() {
        return pivotType;
    }

    public FaceAction.ActionType getActionType() {
        return actionType;
    }

    public Sticker.ScaleType getScaleType() {
        return scaleType;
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

    public int getGuideRectWidth() {
        return guideRectWidth;
    }

    public int getGuideRectHeight() {
        return guideRectHeight;
    }

    public int getGuideImageWidth() {
        return guideImageWidth;
    }

    public int getGuideImageHeight() {
        return guideImageHeight;
    }

    /**
     * Builds the axis string in a fixed x, y, z order from the mask, so a mask of 5 gives "xz" and
     * a mask of 0 gives an empty string.
     */
    public String getRotationAxis() {
        return (((rotationAxis & Xyz) == Xyz) ? "x" : "") +
                (((rotationAxis & xYz) == xYz) ? "y" : "") +
                (((rotationAxis & xyZ) == xyZ) ? "z" : "");
    }

    /**
     * Excluded from JSON so that only the string form of the axes is serialised.
     */
    @JsonIgnore
    public int getRotationAxisValue() {
        return rotationAxis;
    }

    public String getTextureName() {
        return textureName;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setPivotType(FacePivotInfo.PivotType pivotType) {
        this.pivotType = pivotType;
    }

    public void setActionType(FaceAction.ActionType actionType) {
        this.actionType = actionType;
    }

    public void setScaleType(Sticker.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setCenterOffsetX(int centerOffsetX) {
        this.centerOffsetX = centerOffsetX;
    }

    public void setCenterOffsetY(int centerOffsetY) {
        this.centerOffsetY = centerOffsetY;
    }

    public void setCenterOffsetZ(int centerOffsetZ) {
        this.centerOffsetZ = centerOffsetZ;
    }

    public void setGuideRectWidth(int guideRectWidth) {
        this.guideRectWidth = guideRectWidth;
    }

    public void setGuideRectHeight(int guideRectHeight) {
        this.guideRectHeight = guideRectHeight;
    }

    public void setGuideImageWidth(int guideImageWidth) {
        this.guideImageWidth = guideImageWidth;
    }

    /**
     * Case is ignored and any character other than x, y or z is skipped. "ZX" becomes 4|1 = 5,
     * which getRotationAxis returns as "xz"; repeated letters set the same bit again, and an empty
     * string clears all axes.
     */
    public void setRotationAxis(String axis) {
        axis = axis.toLowerCase();
        char[] chars = axis.toCharArray();
        int value = 0;
        for (char ch : chars) {

            if (ch == 'x') {
                value |= Xyz;
            } else if (ch == 'y') {
                value |= xYz;
            } else if (ch == 'z') {
                value |= xyZ;
            }
        }
        rotationAxis = value;
    }

    /**
     * Stores the mask as given, with no check that only the low three bits are set.
     */
    public void setRotationAxisValue(int rotationAxis) {
        this.rotationAxis = rotationAxis;
    }

    public void setGuideImageHeight(int guideImageHeight) {
        this.guideImageHeight = guideImageHeight;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    /**
     * True only for a non-null texture name whose extension is "webp" in any letter case.
     */
    public boolean isAnimated() {
        return textureName != null && FileUtils.getFileExtension(textureName).toLowerCase().equals("webp");
    }
}
