/*
 * Redraws a product grid adapter once a background task reports completion; a null adapter or a
 * failed task leaves the grid unchanged.
 */
package co.belvirex.app.id_voggBfQKf3.features

import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter

import privaza.android.baselib.callback.TaskCallback

class BundleCallback(private val adapter: ProductGridAdapter?) : TaskCallback {

    override fun onTaskCompleted(response: Any) {
        adapter?.notifyDataSetChanged()
    }

    override fun onTaskFailed(response: Any) {

    }
}
