// Stand-in for Google Play services Vision (not served by Maven Central): only the members the app calls; detects no faces.
package com.google.android.gms.vision.face;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

/** Follows the largest face with one tracker: new item, updates, missing frames, done. */
public class LargestFaceFocusingProcessor implements Detector.Processor<Face> {
    private final Tracker<Face> tracker;
    private int trackedId = -1;

    public LargestFaceFocusingProcessor(Detector<Face> detector, Tracker<Face> tracker) {
        this.tracker = tracker;
    }

    @Override
    public void receiveDetections(Detector.Detections<Face> detections) {
        SparseArray<Face> items = detections.getDetectedItems();
        if (items.size() == 0) {
            if (trackedId != -1) {
                tracker.onMissing(detections);
            }
            return;
        }
        int largest = 0;
        for (int i = 1; i < items.size(); i++) {
            if (items.valueAt(i).getWidth() > items.valueAt(largest).getWidth()) {
                largest = i;
            }
        }
        int id = items.keyAt(largest);
        // Focus moves whenever another face is wider, while Play services keeps the chosen face
        // until it goes missing.
        if (id != trackedId) {
            if (trackedId != -1) {
                tracker.onDone();
            }
            trackedId = id;
            tracker.onNewItem(id, items.valueAt(largest));
        }
        tracker.onUpdate(detections, items.valueAt(largest));
    }

    @Override
    public void release() {
        if (trackedId != -1) {
            tracker.onDone();
            trackedId = -1;
        }
    }
}
