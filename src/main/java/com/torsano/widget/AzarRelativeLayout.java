/*
 * Lays out and draws as a plain RelativeLayout; the three constructors only forward to the
 * superclass.
 */
package com.torsano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

// Child views are not exposed to accessibility services.
public class AzarRelativeLayout extends RelativeLayout {
    public AzarRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AzarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AzarRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Leaves the passed list untouched instead of calling the superclass, so no descendant gets
     * appended.
     */
    @Override
    public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility) {
        return;
    }
}
