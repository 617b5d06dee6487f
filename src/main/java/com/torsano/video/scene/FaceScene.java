/*
 * Groups the occluder renderers, an optional face mapping and the stickers of one face effect, and
 * passes each per-frame or per-surface call on to all of them. Null lists given to the constructor
 * become empty lists, so the loops in render, resize, advance, initGl and isActive need no null
 * checks. faceMapping can stay null and is checked on each use. The constructor computes
 * needsPivot once from the parts it was given.
 */
package com.torsano.video.scene;

import android.opengl.GLSurfaceView;

import com.torsano.video.tracking.FaceInfo;
import com.torsano.video.scene.facemap.FaceAction;
import com.torsano.video.scene.facemap.FaceMapping;
import com.torsano.video.scene.facemap.FacePivotInfo;
import com.torsano.video.scene.mesh.SceneRenderer;
import com.torsano.video.scene.sticker.Sticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Represents scene for face rendering having occluders, face mapping and stickers */
public class FaceScene {

    private static final String TAG = FaceScene.class.getSimpleName();

    private final List<SceneRenderer> occluders;
    private final FaceMapping faceMapping;
    private final List<Sticker> stickers;
    /**
     * True when a face mapping exists or any occluder or sticker has a pivot type other than NONE;
     * it is computed only in the constructor.
     */
    private boolean needsPivot = false;
    /**
     * Nothing in this class assigns it, so it stays 0 and SceneManager's comparator sees equal
     * orders for every scene.
     */
    private int renderOrder = 0;
    /**
     * Only isActive reads it; nothing in this class sets it, so it stays false.
     */
    private boolean stickerOnly = false;

    public FaceScene(List<SceneRenderer> occluders, FaceMapping faceMapping, List<Sticker> stickers) {
        this.occluders = occluders == null ? Collections.emptyList() : occluders;
        this.faceMapping = faceMapping;
        this.stickers = stickers == null ? Collections.emptyList() : stickers;
        updatePivotFlag();
    }

    public FaceMapping getFaceMapping() {
        return faceMapping;
    }

    public List<SceneRenderer> getOccluders() {
        return occluders;
    }

    /**
     * Copies the list so callers iterate their own snapshot; the Sticker objects in it are the
     * same instances.
     */
    public List<Sticker> getStickersCopy() {
        return new ArrayList<>(stickers);
    }

    public int getRenderOrder() {
        return renderOrder;
    }

    /** Passes face info to occluders, face mapping and stickers */
    public void render(FaceInfo faceInfo) {
        for (SceneRenderer occluder : occluders)
        	occluder.setConfig(faceInfo);
        if (faceMapping != null)
			faceMapping.setFaceData(faceInfo);
        for (Sticker sticker : stickers)
        	sticker.setFaceInfo(faceInfo);
    }

    /** Sets scene size on changes in view (GLSurface resize) */
    public void resize(int w, int h) {
	    // A zero width or height skips all resizing, so the parts keep their previous size until a
	    // non-empty size arrives.
	    if (w != 0 && h != 0) {
		    for (Sticker sticker : stickers)
			    sticker.setSize(w, h);
		    if (faceMapping != null)
			    faceMapping.setSize(w, h);
		    for (SceneRenderer occluder : occluders)
			    occluder.setViewport(w, h);
	    }
    }

    public void advance() {
        for (Sticker sticker : stickers)
            sticker.hide();
    }

    /** Checks if scene is empty or, in sticker only mode, if its action-free layered stickers are all visible */
    public boolean isActive() {
        // Starts true only for a scene with no occluders, no mapping and no stickers; for example,
        // one sticker with stickerOnly false gives false.
        boolean occlude = occluders.size() == 0 && faceMapping == null && stickers.size() == 0;
        // In sticker-only mode, a layered sticker (index above 0) with action NONE that is visible
        // makes the result true. One that is hidden returns false at once, whichever of these
        // comes first in list order.
        if (stickerOnly) {
            for (Sticker sticker : stickers) {
                if (sticker.getPivotInfo().getActionType() == FaceAction.ActionType.NONE) {
                    if (sticker.getLayerIndex() > 0) {
	                    if (sticker.isVisible())
		                    occlude = true;
	                    else
		                    return false;
                    }
                }
            }
        }
        return occlude;
    }

    /**
     * The face mapping and the stickers get release calls with the view, while the occluders get
     * queueDraw.
     */
    public void initGl(GLSurfaceView glSurfaceView) {
        if (faceMapping != null)
            faceMapping.release(glSurfaceView);
        for (SceneRenderer occluder : occluders)
	        occluder.queueDraw(glSurfaceView);
        for (Sticker sticker : stickers)
            sticker.release(glSurfaceView);
    }

    /**
     * Stops at the first occluder or sticker whose pivot type is not NONE, checking occluders
     * before stickers.
     */
    private void updatePivotFlag() {
        needsPivot = faceMapping != null;
        if (!needsPivot) {
            for (SceneRenderer occluder : occluders) {
                if (occluder.getPivotInfo().getPivotType() != FacePivotInfo.PivotType.NONE) {
                    needsPivot = true;
                    return;
                }
            }
            for (Sticker sticker : stickers) {
                if (sticker.getPivotInfo().getPivotType() != FacePivotInfo.PivotType.NONE) {
                    needsPivot = true;
                    return;
                }
            }
        }
    }
}
