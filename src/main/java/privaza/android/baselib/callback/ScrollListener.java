/*
 * Receives list scroll updates; RecyclerViewUtils' toolbar scroll listener calls it with the first
 * visible position and the attached child count.
 */
package privaza.android.baselib.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface ScrollListener {
    /**
     * Called on each scroll of the list with its first visible position and visible item count.
     */
    void onScrolled(RecyclerView view, int firstVisibleItem, int visibleItemCount);
}
