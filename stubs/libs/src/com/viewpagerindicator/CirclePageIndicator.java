// Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator:library is an apklib
// without classes on Maven Central): only the members the app calls. It is a plain View that keeps
// the pager it is given and draws no dots.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {
    private ViewPager viewPager;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewPager(ViewPager view) {
        // The pager is only stored; the library also checks its adapter and listens for page
        // changes to redraw the dots.
        this.viewPager = view;
    }
}
