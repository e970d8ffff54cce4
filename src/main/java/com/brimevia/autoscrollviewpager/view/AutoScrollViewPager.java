/*
 * A RelativeLayout that builds a single AutoViewPager child when it is constructed and exposes it
 * through getViewPager. setAdapter passes a BannerPagerAdapter and a scroll interval in
 * milliseconds on to that child's attach, which binds the adapter and stores the interval.
 */
package com.brimevia.autoscrollviewpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoScrollViewPager extends RelativeLayout {

    private AutoViewPager viewPager;
    private Context context;

    public AutoViewPager getViewPager() {
        return viewPager;
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        viewPager = new AutoViewPager(context);
        addView(viewPager);
    }

    public void setAdapter(BannerPagerAdapter pa, int interval) {
        if (viewPager != null) {
            // The child is passed as both the receiver and the target.
            viewPager.attach(viewPager, pa, interval);
        }
    }

}
