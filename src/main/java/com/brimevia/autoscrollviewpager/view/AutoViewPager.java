/*
 * A ViewPager that steps to the next page on a fixed interval and stretches every page scroll to a
 * fixed duration. startAutoScroll schedules a java.util.Timer whose task only posts to a Handler,
 * so nextPage runs on the thread that built the pager. stopAutoScroll cancels and drops the timer,
 * and the running flag records whether one is scheduled. Lifting a finger also stops scrolling.
 */
package com.brimevia.autoscrollviewpager.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class AutoViewPager extends ViewPager {
    private int interval = 0;
    private Timer timer;
    private boolean running;
    private int currentItem;

    public boolean isRunning() {
        return running;
    }


    public AutoViewPager(Context context) {
        this(context, null);
        replaceScroller();
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    public void attach(AutoViewPager pager, BannerPagerAdapter pa, int interval) {
        pa.bindPager(pager, pa);
        this.interval = interval;
    }


    public void startAutoScroll() {
        // add condition if page adapter has no items, do nothing.
        if (((BannerPagerAdapter) getAdapter()).getLimit() == 0) {
            return;
        }
        // Cancelling first means bindPager and refresh can both call this without leaving two
        // timers firing.
        stopAutoScroll();
        if (interval > 0) {
            scheduleTimer();
        }
    }

    // start a new timer.
    private void scheduleTimer() {
        running = true;
        // A cancelled Timer rejects new tasks, so stopAutoScroll nulls it and a new one is made
        // here.
        if (timer == null) {
            timer = new Timer();
        }
        // The first step comes after one interval, then one per interval: with 3000 the pager
        // moves at 3 s, 6 s and 9 s.
        timer.schedule(new ScrollTask(), interval, interval);
    }

    // change to next page.
    private void nextPage() {
        currentItem = getCurrentItem();

        if (currentItem == getAdapter().getCount() - 1) {
            currentItem = 0;
        } else {
            currentItem++;
        }
        setCurrentItem(currentItem);
        // Folds the position to a banner index: position 1073741824 with a limit of 5 gives 4.
        onPageChanged(currentItem % ((BannerPagerAdapter) getAdapter()).getLimit());
    }

    public void onPageChanged(int i) {
        if (getParent() == null) {

        }

    }

    public void onScrollStateChanged(int i) {

    }


    public void stopAutoScroll() {
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            stopAutoScroll();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Keeps the deceleration curve but ignores the requested duration, so every scroll, by swipe
     * or by timer, takes 1100 ms.
     */
    public class FixedSpeedScroller extends Scroller {
        public FixedSpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, 1100);
        }
    }

    private void replaceScroller() {
        try {
            Field mScroller;
            // Swaps ViewPager's private mScroller by reflection; if that fails, the stock scroller
            // stays and only a stack trace is printed.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            mScroller.set(this, new FixedSpeedScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            nextPage();
        }
    };
    private UiHandler handler = new UiHandler();

    private class ScrollTask extends TimerTask {

        @Override
        public void run() {
            handler.post(scrollRunnable);
        }
    }

    private static final class UiHandler extends Handler {

    }
}
