/*
 * Provides a checked-state set and a findViewById whose unchecked cast fails only where the result
 * is assigned.
 */
package com.torsano.util;

import android.view.View;

public final class ViewHelper {

    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    @SuppressWarnings("unchecked")
    public static <T> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

}
