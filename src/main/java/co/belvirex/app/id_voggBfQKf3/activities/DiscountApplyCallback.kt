/*
 * Handles the refreshed shipping rates returned after a discount is applied, and checks by handle
 * whether the earlier chosen shipping line is still offered. If it is, addresses are reloaded and
 * the address sheet views are swapped. If it is not, a dialog says the discount was applied but
 * shipping could not be updated. The progress bar is hidden and resultView is shown on every
 * outcome, so resultView must not be null.
 */
package co.belvirex.app.id_voggBfQKf3.activities

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import co.belvirex.app.store.R
import ecommerce.privaza.shopify.service.model.CheckoutModel.ShippingLine
import privaza.android.baselib.callback.TaskCallback
import privaza.android.baselib.customView.DotProgressBar

class DiscountApplyCallback(
  private val progressBar: DotProgressBar?,
  private val resultView: TextView?,
  private val shippingLine: ShippingLine?,
  private val activity: SinglePageCheckoutActivity
) : TaskCallback {

  override fun onTaskCompleted(response: Any) {
    progressBar?.visibility = View.GONE
    resultView!!.visibility = View.VISIBLE
    val shippingList = response as List<ShippingLine>
    var matchFound = false
    for (s in shippingList) {
      // A null shippingLine never matches, so with no prior choice, or an empty list, the error
      // dialog is shown.
      if (shippingLine != null && s.handle == shippingLine.handle) {
        activity.loadAddresses()
        matchFound = true
        break
      }
    }
    activity.getBottomSheet()?.dismiss()
    if (matchFound) {
      activity.showAddressSheetView()
      activity.hideAddressSheet()
    } else {
      activity.showErrorDialog(
        """
    ${activity.getString(R.string.msg_discount_applied)}
    ${activity.getString(R.string.shipping_updated_error)}
    """.trimIndent()
      )
    }
  }

  override fun onTaskFailed(response: Any) {
    progressBar?.visibility = View.GONE
    resultView!!.visibility = View.VISIBLE
    // On failure the error is shown only when a shipping choice with a non-empty handle existed;
    // otherwise the address sheet is shown as if there were nothing to restore.
    if (shippingLine != null && !TextUtils.isEmpty(shippingLine.handle)) {
      activity.getBottomSheet()?.dismiss()
      activity.showErrorDialog(
        """
    ${activity.getString(R.string.msg_discount_applied)}
    ${activity.getString(R.string.shipping_updated_error)}
    """.trimIndent()
      )
    } else {
      activity.showAddressSheetView()
      activity.hideAddressSheet()
      activity.getBottomSheet()?.dismiss()
    }
  }
}
