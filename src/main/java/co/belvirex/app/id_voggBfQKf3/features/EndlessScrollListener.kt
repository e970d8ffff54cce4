package co.belvirex.app.id_voggBfQKf3.features

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Pages a linear list: loadMoreItems fires whenever a scroll leaves the last item visible.
 */
abstract class EndlessScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Number of child views currently attached
        val visibleItemCount = layoutManager.childCount
        // The total number of items in the list based on the layoutManager
        val totalItemCount = layoutManager.itemCount
        // Adapter position of the first visible item
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        // Load the next page once the end of the list is visible
        if (!isLastPage() && !isLoading() && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
            // Fires on every scroll event while the condition holds; isLoading must turn true at
            // once to avoid duplicate requests.
            loadMoreItems()


        }

    }

    protected abstract fun loadMoreItems()

    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean

}
