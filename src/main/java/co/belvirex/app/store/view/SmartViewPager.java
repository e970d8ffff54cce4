/*
 * Keeps a gesture on this ViewPager once it proves mostly horizontal. Each touch passes through a
 * GestureDetector whose scroll callback reports whether horizontal distance exceeds vertical. Once
 * that is true, the flag stays set until the finger lifts, and every event tells the parent
 * whether it may intercept.
 */
package co.belvirex.app.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SmartViewPager extends ViewPager {
    private boolean intercepting = false;
    private final GestureDetector gestureDetector;

    public SmartViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.gestureDetector = new GestureDetector(context, new HorizontalScrollListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.intercepting) {
            this.intercepting = this.gestureDetector.onTouchEvent(motionEvent);
        }
        // Action 1 is ACTION_UP; clearing the flag here lets the next gesture be judged afresh.
        if (motionEvent.getAction() == 1) {
            this.intercepting = false;
        }
        getParent().requestDisallowInterceptTouchEvent(this.intercepting);
        return super.onTouchEvent(motionEvent);
    }

    private class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
            return Math.abs(f) > Math.abs(f2);
        }
    }
}
