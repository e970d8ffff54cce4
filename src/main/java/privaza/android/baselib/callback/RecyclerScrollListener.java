/*
 * Callback forwarding a RecyclerView with its horizontal and vertical scroll deltas.
 */
package privaza.android.baselib.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerScrollListener {
    void onRecyclerScrolled(RecyclerView recyclerView, int dx, int dy);
}
