/*
 * Keeps the image's height tied to its measured width by a ratio read from the AspectRatioView
 * attributes. onMeasure first measures normally, then has MeasureUtils derive a height spec from
 * that width, the incoming height spec and the ratio, and measures again only when the spec
 * differs.
 */
package com.torsano.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torsano.res.AttrRes;
import com.torsano.util.MeasureUtils;

public class AspectRatioImageView extends ImageView {
    private float aspectRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public AspectRatioImageView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context ctx, AttributeSet attrs) {
        TypedArray arr = ctx.obtainStyledAttributes(attrs, AttrRes.Attrs.AspectRatioView);
        // A missing attribute, including the no-attrs constructor, leaves the ratio at 1.
        aspectRatio = arr.getFloat(0, 1f);
        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int newHeightSpec = MeasureUtils.scaleMeasureSpec(getMeasuredWidth(), heightMeasureSpec, aspectRatio);
        // An unchanged spec needs no second pass.
        if (newHeightSpec != heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, newHeightSpec);
        }
    }
}
