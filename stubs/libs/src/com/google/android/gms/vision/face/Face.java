// Stand-in for Google Play services Vision (not served by Maven Central): only the members the app calls; detects no faces.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {
    private final PointF position;
    private final float width;
    private final float height;
    private final float eulerZ;

    public Face(PointF position, float width, float height, float eulerZ) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerZ = eulerZ;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEulerZ() {
        return eulerZ;
    }
}
