/*
 * Draws three gray dots whose radius swells as an animated phase passes over each one. The
 * animator is built when the view attaches, runs only while the view and its parents are visible,
 * is cancelled on hide and released on detach. Each animation frame stores the phase and triggers
 * a redraw.
 */
package privaza.android.baselib.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator of three dots that grow and shrink one after another while the view is shown.
 */
public class DotProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null while detached; onVisibilityChanged returns early in that state.
     */
    private ValueAnimator animator;
    /**
     * Runs from 0 to 3 each cycle; onDraw sizes each dot by its distance from this value.
     */
    private float phase;

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One unit of phase per dot, so each dot's peak passes in about 300 ms of the 900 ms
        // cycle.
        animator = ValueAnimator.ofFloat(0f, DOT_COUNT);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        // Starts only if already visible; otherwise onVisibilityChanged starts it when the view is
        // shown.
        if (getVisibility() == VISIBLE) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // Dropping the reference turns later visibility changes into no-ops until the next
            // attach builds a new animator.
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (animator == null) {
            return;
        }
        // isShown also checks ancestors, so a visible bar inside a hidden parent stays stopped.
        if (visibility == VISIBLE && isShown()) {
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) DOT_COUNT;
        // The radius fits both a dot's slot and the view height; e.g. width 90 and height 20 give
        // step 30 and maxRadius 10.
        float maxRadius = Math.min(step, getHeight()) / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            // Dot i is biggest when phase is i + 0.5; e.g. phase 1.2 gives distances 0.7, 0.3 and
            // 1.3.
            float distance = Math.abs(phase - i - 0.5f);
            // Scale falls linearly from 1 at distance 0 to 0.4 at distance 1 and beyond; phase 1.2
            // gives scales 0.58, 0.82 and 0.4.
            float scale = Math.max(0.4f, 1f - Math.min(distance, 1f) * 0.6f);
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
