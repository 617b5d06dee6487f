/*
 * Scales a view's preferred size and fixes it as an EXACTLY spec when the parent allows it. With
 * value 100 and scale 1.5, UNSPECIFIED gives EXACTLY 150 and AT_MOST 200 gives EXACTLY 150.
 * AT_MOST 120, or any EXACTLY spec, is returned unchanged.
 */
package com.torsano.util;

import android.view.View;

public class MeasureUtils {
    public static int scaleMeasureSpec(int value, int measureSpec, float scale) {
        int result = measureSpec;
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        if (specMode != View.MeasureSpec.EXACTLY) {
            value = Math.round(value * scale);
            if (specMode == View.MeasureSpec.UNSPECIFIED) {
                result = View.MeasureSpec.makeMeasureSpec(value, View.MeasureSpec.EXACTLY);
            } else {
                final int specSize = View.MeasureSpec.getSize(measureSpec);
                if (value <= specSize) {
                    result = View.MeasureSpec.makeMeasureSpec(value, View.MeasureSpec.EXACTLY);
                }
            }
        }
        return result;
    }
}
