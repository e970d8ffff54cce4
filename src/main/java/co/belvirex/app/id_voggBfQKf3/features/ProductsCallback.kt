/*
 * Tells a product grid adapter to redraw when a background task completes; a failed task or a null
 * adapter does nothing.
 */
package co.belvirex.app.id_voggBfQKf3.features

import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter

import privaza.android.baselib.callback.TaskCallback

class ProductsCallback(private val adapter: ProductGridAdapter?) : TaskCallback {

    override fun onTaskCompleted(response: Any) {
        adapter?.notifyDataSetChanged()
    }

    override fun onTaskFailed(response: Any) {

    }
}
