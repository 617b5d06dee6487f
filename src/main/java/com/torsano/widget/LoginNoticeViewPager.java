/*
 * A ViewPager whose height follows the page on screen. Each measure pass finds the child tagged
 * "PAGE" plus the current index, measures it with unlimited height, and then either takes that
 * height at once or animates the layout params height toward it over 100 ms. The animating flag
 * stops measure passes that run during the animation from starting another one. With a two-page
 * adapter, selecting a page requests a new layout, so the height is worked out again.
 */
package com.torsano.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LoginNoticeViewPager extends ViewPager {
    /**
     * True from when the height animation is started until it ends; while it is set, onMeasure
     * only does the plain parent measure.
     */
    private Boolean animating = false;

    public LoginNoticeViewPager(Context context) {
        super(context);
    }

    public LoginNoticeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        // Only two-page adapters get this listener. Selecting a page then forces a new measure, so
        // the new page's height is picked up.
        if (adapter != null && adapter.getCount() == 2) {
            addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    requestLayout();
                    invalidate();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Runs the parent measure first so the pages are measured before the tagged page is looked
        // up.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!animating && getAdapter() != null) {
            View view = findViewWithTag("PAGE" + getCurrentItem());

            // With no tagged page found, h stays 0 and the pager's height is only its padding.
            int h = 0;
            if (view != null) {
                // Uses the pager's own width spec but an UNSPECIFIED height, so the page reports
                // its natural height.
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                h = view.getMeasuredHeight();
            }

            final int height = h + getPaddingTop() + getPaddingBottom();
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            final int currentHeight = getLayoutParams().height;

            // When the params height is 0 or the spec already matches, the exact height is used
            // without animation. Otherwise the height animates: from 300 to 420 the delta is 120,
            // so halfway it is 300 + 60 = 360.
            if (getLayoutParams().height != 0 && heightMeasureSpec != newHeightMeasureSpec) {

                final int heightDelta = height - currentHeight;

                Animation ani = new Animation() {

                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        if (interpolatedTime >= 1) {
                            getLayoutParams().height =  height;
                        } else {
                            int stepHeight = (int) (heightDelta * interpolatedTime);
                            getLayoutParams().height = currentHeight + stepHeight;
                        }

                        requestLayout();
                    }

                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                ani.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }
                    public void onAnimationRepeat(Animation animation) { }
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }
                });

                ani.setDuration(100);
                startAnimation(ani);
                // Set right after startAnimation as well, so a measure pass that comes before
                // onAnimationStart does not start a second animation.
                animating = true;
            } else {
                heightMeasureSpec = newHeightMeasureSpec;
            }
        }
        // Measures again, either with the exact page height or, while animating, with the spec
        // from the parent, which the animation changes through the layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
