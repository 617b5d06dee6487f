// Stand-in for the ULSee multi-face tracker SDK (com.uls.multifacetrackerlib; licensed, not served by Maven Central): only the members the app calls.
// The licence activation always refuses and nothing is tracked.
package com.uls.multifacetrackerlib;

import android.content.Context;

public class UlsMultiTracker {

    public enum UlsTrackerInterfaceType {
        NV21_BYTEARRAY
    }

    public enum ImageDataType {
        NV21
    }

    public UlsMultiTracker(Context context, int maxFaces, UlsTrackerInterfaceType interfaceType) {
    }

    /** Always refuses the licence. */
    public boolean activate(String licenseKey) {
        return false;
    }

    public boolean initialise() {
        return false;
    }

    public void dispose() {
    }

    public void setHighPrecision(boolean highPrecision) {
    }

    public void setSticky(boolean sticky) {
    }

    public void setTrackMode(UlsTrackerMode mode) {
    }

    /** Finds no faces. */
    public boolean findFacesAndAdd(byte[] data, int width, int height, int rotation, ImageDataType type) {
        return false;
    }

    /** Tracks no faces. */
    public int update(byte[] data, int width, int height, ImageDataType type) {
        return 0;
    }

    public float[] getShape(int index) {
        return null;
    }

    public float[] getRotationAngles(int index) {
        return null;
    }

    public float[] getPupils(int index) {
        return null;
    }

    public float getScaleInImage(int index) {
        return 0f;
    }
}
