/*
 * Asks a product grid adapter to redraw when the fallback metafield request completes; failures
 * and a null adapter are ignored.
 */
package co.belvirex.app.id_voggBfQKf3.features

import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter

import privaza.android.baselib.callback.TaskCallback

class RecommendationFallbackCallback(private val adapter: ProductGridAdapter?) : TaskCallback {

    override fun onTaskCompleted(response: Any) {
        adapter?.notifyDataSetChanged()
    }

    override fun onTaskFailed(response: Any) {

    }
}
