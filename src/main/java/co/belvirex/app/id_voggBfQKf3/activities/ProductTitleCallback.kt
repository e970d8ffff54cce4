package co.belvirex.app.id_voggBfQKf3.activities

import android.view.View
import android.widget.TextView
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.model.ProductModel

/** Shows the first returned product's title in the given view when the product lookup returns. */
class ProductTitleCallback(private val titleView: TextView) : TaskCallback {
  override fun onTaskCompleted(response: Any) {
    // Unchecked cast; any other response type throws here. An empty list leaves the view
    // untouched.
    val productModels = response as ArrayList<ProductModel>
    if (productModels.size > 0) {
      titleView.text = productModels[0].title
      titleView.visibility = View.VISIBLE
    }
  }

  override fun onTaskFailed(response: Any) {
    // noop
  }
}
