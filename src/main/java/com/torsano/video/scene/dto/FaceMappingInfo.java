/*
 * Holds face-mapping settings read from scene JSON through Jackson: wireframe and landmark display
 * flags, a texture name, a deform vector and a rendering mode. Unknown JSON keys are skipped, and
 * each getter and setter pair exposes one property.
 */
package com.torsano.video.scene.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torsano.video.scene.facemap.FaceMapping;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FaceMappingInfo {
    private boolean showWireFrame;
    private boolean showLandmarks;
    private String textureName;
    private float[] deformVector;
    private FaceMapping.RenderingMode renderingMode;

    /**
     * Public no-argument constructor used by Jackson, which then fills the object through the
     * setters.
     */
    public FaceMappingInfo () {

    }
    /**
     * renderingMode is not a parameter here, so it stays null until setRenderingMode is called.
     */
    public FaceMappingInfo(boolean showWireFrame, boolean showLandmarks,
                           String textureName, float[] deformVector) {
        this.showWireFrame = showWireFrame;
        this.showLandmarks = showLandmarks;
        this.textureName = textureName;
        this.deformVector = deformVector;
    }

    public boolean getShowWireFrame() {
        return showWireFrame;
    }

    public boolean getShowLandmarks() {
        return showLandmarks;
    }

    public String getTextureName() {
        return textureName;
    }

    /**
     * Returns the stored array itself, so changes made by the caller also change this object.
     */
    public float[] getDeformVector() {
        return deformVector;
    }

    public FaceMapping.RenderingMode getRenderingMode() {
        return renderingMode;
    }

    public void setShowWireFrame(boolean showWireFrame) {
        this.showWireFrame = showWireFrame;
    }

    public void setShowLandmarks(boolean showLandmarks) {
        this.showLandmarks = showLandmarks;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    public void setDeformVector(float[] deformVector) {
        this.deformVector = deformVector;
    }

    public void setRenderingMode(FaceMapping.RenderingMode renderingMode) {
        this.renderingMode = renderingMode;
    }
}
