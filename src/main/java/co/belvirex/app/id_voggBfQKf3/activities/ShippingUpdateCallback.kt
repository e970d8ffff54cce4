/*
 * Handles the refreshed shipping rates returned after the shipping details change, and keeps the
 * chosen shipping line when its handle is still offered. The bottom sheet is dismissed and offers
 * are hidden on every path. A match reloads addresses, swaps the address sheet views and calls
 * setShowAddressSheet. No match shows the shipping error dialog, with no discount line.
 */
package co.belvirex.app.id_voggBfQKf3.activities

import android.text.TextUtils
import co.belvirex.app.store.R
import ecommerce.privaza.shopify.service.model.CheckoutModel.ShippingLine
import privaza.android.baselib.callback.TaskCallback

class ShippingUpdateCallback(
  private val shippingLine: ShippingLine?,
  private val activity: SinglePageCheckoutActivity
) : TaskCallback {
  override fun onTaskCompleted(response: Any) {
    val shippingList = response as List<ShippingLine>
    var matchFound = false
    for (s in shippingList) {
      // With no prior shipping choice nothing matches, so the user is told and OK picks a rate
      // anew; an empty shippingList skips the loop and reports an error.
      if (shippingLine != null && s.handle == shippingLine.handle) {
        activity.loadAddresses()
        matchFound = true
        break
      }
    }
    activity.getBottomSheet()?.dismiss()
    activity.setOffersVisible(false)
    if (matchFound) {
      activity.showAddressSheetView()
      activity.hideAddressSheet()
      // Runs only after a match, so after an error the address sheet is not marked to be shown.
      activity.setShowAddressSheet()
    } else {
      activity.showErrorDialog(
        activity.getString(R.string.shipping_updated_error)
      )
    }
  }

  /**
   * On failure the error is shown only when a choice with a non-empty handle existed; otherwise
   * the address sheet is shown with no message.
   */
  override fun onTaskFailed(response: Any) {
    if (shippingLine != null && !TextUtils.isEmpty(shippingLine.handle)) {
      activity.getBottomSheet()?.dismiss()
      activity.setOffersVisible(false)
      activity.showErrorDialog(activity.getString(R.string.shipping_updated_error))
    } else {
      activity.showAddressSheetView()
      activity.hideAddressSheet()
      activity.getBottomSheet()?.dismiss()
      activity.setOffersVisible(false)
    }
  }
}
