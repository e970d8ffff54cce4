package co.belvirex.app.id_voggBfQKf3.activities

import android.view.View
import ecommerce.privaza.shopify.service.model.LineItem
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.model.ProductModel

/** Reconciles product titles onto cart items after product lookup returns. */
class CartItemTitleCallback(
  private val items: List<LineItem>,
  private val activity: SinglePageCheckoutActivity
) : TaskCallback {
  override fun onTaskCompleted(response: Any) {
    val productsList = response as ArrayList<ProductModel>
    for (productModel in productsList) {
      for (item in items) {
        val productId =
          item.productId.takeIf { !it.contains("gid://shopify/Product/") }
            ?: item.productId.replace("gid://shopify/Product/", "")

        if (productModel.product_id.equals(productId)) {
          item.title = productModel.title
          // The search stops at the first matching item, so when two items share a product only
          // the earlier one gets this title.
          break
        }
      }
    }
    activity.binding!!.secondaryRecyclerView.visibility = View.VISIBLE
    activity.binding!!.secondaryRecyclerView.adapter =
      SinglePageCheckoutActivity.CartAdapter(activity.applicationContext, items)
  }

  override fun onTaskFailed(response: Any) {
    activity.binding!!.secondaryRecyclerView.visibility = View.VISIBLE
    activity.binding!!.secondaryRecyclerView.adapter =
      SinglePageCheckoutActivity.CartAdapter(activity.applicationContext, items)
  }
}
