/*
 * Contract for a component that supplies an overlay view and shows or hides it.
 */
package com.torsano.ui.match;

import android.view.View;

public interface MatchOverlay {
    View getOverlayView();
    void showOverlay();
    void hideOverlay();
}
