/*
 * Provides a scroll listener that hides a toolbar by moving it up by its own height on downward
 * scrolls and brings it back on upward ones. After moving the toolbar, it forwards every scroll
 * event to a ScrollListener with the first visible position and the number of attached children.
 * Either the toolbar or the listener may be null, and that part is then skipped.
 */
package privaza.android.baselib.customView;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.callback.ScrollListener;

/**
 * Scroll helpers for RecyclerViews.
 */
public class RecyclerViewUtils {

    /**
     * Slides a toolbar view out while the list scrolls down and back in when it scrolls up, and
     * passes each scroll on with the first visible position and the visible item count.
     */
    public static class ShowHideToolbarOnScrollingListener extends RecyclerView.OnScrollListener {

        private final View toolbar;
        private final ScrollListener listener;

        public ShowHideToolbarOnScrollingListener(View toolbar, ScrollListener listener) {
            this.toolbar = toolbar;
            this.listener = listener;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (toolbar != null) {
                // The translationY checks keep a new animation from starting on every scroll
                // event; hiding starts only from fully shown, while showing starts from any
                // offset, so it can reverse a hide in progress.
                if (dy > 0 && toolbar.getTranslationY() == 0) {
                    // A negative height moves the toolbar fully above its top; e.g. a 56 px
                    // toolbar goes to -56.
                    toolbar.animate().translationY(-toolbar.getHeight()).start();
                } else if (dy < 0 && toolbar.getTranslationY() != 0) {
                    toolbar.animate().translationY(0).start();
                }
            }
            if (listener != null) {
                // Stays 0 for layout managers that are not a LinearLayoutManager;
                // GridLayoutManager extends it and is covered.
                int first = 0;
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                }
                // getChildCount counts the attached item views, which is passed as the visible
                // item count.
                listener.onScrolled(recyclerView, first, recyclerView.getChildCount());
            }
        }
    }
}
