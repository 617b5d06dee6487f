/*
 * Delegates its Checkable methods to the first CheckedTextView among its descendants, found once
 * after inflation. With none found, isChecked is false and setChecked and toggle do nothing.
 */
package com.torsano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

/**
 * A layout that is checkable when it contains a {@link android.widget.CheckedTextView}.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private CheckedTextView checkedTextView;

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CheckableLinearLayout(Context context) {
        super(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only after inflation from XML, so a layout built in code, or children added later,
        // are not searched.
        findCheckedTextView(this);
    }

    public void setChecked(boolean checked) {
        if (checkedTextView != null) {
            checkedTextView.setChecked(checked);
        }
    }

    public boolean isChecked() {
        return checkedTextView != null ? checkedTextView.isChecked() : false;
    }

    public void toggle() {
        if (checkedTextView != null) {
            checkedTextView.toggle();
        }
    }

    /**
     * Depth first in child order: a nested group is searched completely before its later siblings,
     * and the first match stops the search, e.g. a CheckedTextView inside the first child group
     * wins over one that is a later direct child.
     */
    private boolean findCheckedTextView(ViewGroup vg) {
        final int childCount = vg.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            final View v = vg.getChildAt(i);
            if (v instanceof CheckedTextView) {
                checkedTextView = (CheckedTextView) v;
                return true;
            } else if (v instanceof ViewGroup) {
                if (findCheckedTextView((ViewGroup) v)) {
                    return true;
                }
            }
        }

        return false;
    }
}
