/*
 * A RelativeLayout that keeps its own selected flag and adds state_selected to its drawable state
 * when the flag is set. A change of selection triggers a log line, a redraw and a drawable state
 * refresh.
 */
package com.torsano.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torsano.util.Logger;

public class SelectableRelativeLayout extends RelativeLayout {
    private static final int[] SELECTED_STATE_SET = { android.R.attr.state_selected };
    /**
     * The layout's own copy of the selection, read by onCreateDrawableState.
     */
    private boolean selected = false;

    public SelectableRelativeLayout(Context context) {
        super(context);
    }

    public SelectableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SelectableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that merging state_selected has room in the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace+1);

        if (selected) {
            mergeDrawableStates(drawableState, SELECTED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Acts only on a real change: it logs, redraws, and refreshes the drawable state so
        // onCreateDrawableState runs again with the new flag.
        if (this.selected != selected) {
            this.selected = selected;
            Logger.logDebug("SELECTABLE", "" + this.selected);
            invalidate();
            refreshDrawableState();
        }
    }
}
