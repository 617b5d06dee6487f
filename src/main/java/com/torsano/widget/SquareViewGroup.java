/*
 * A RelativeLayout that measures itself square by giving the width spec for both dimensions.
 */
package com.torsano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareViewGroup extends RelativeLayout
{
    public SquareViewGroup(Context context)
    {
        super(context);
    }

    public SquareViewGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareViewGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width spec is passed as the height too, so an exact width of 200px also makes the
        // height exactly 200px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
