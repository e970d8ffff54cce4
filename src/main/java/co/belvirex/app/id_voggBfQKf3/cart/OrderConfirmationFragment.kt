package co.belvirex.app.id_voggBfQKf3.cart

import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.service.model.Cart
import io.a.f.a_2
import privaza.android.baselib.analytics.AppSession
import privaza.android.baselib.model.ConfigModel

class OrderConfirmationFragment: BaseUpdateFragment() {

    inner class  CartDiscountClearObserver(): a_2<ConfigModel>() {
        override fun onError(e: Throwable) {
        }

        /**
         * Checking if cart is empty and clearing cart discount
         */
        private fun clearEmptyCartDiscount(config: ConfigModel?){
            // The shopping cart may be null or empty; either case clears the discount.
            val cartContent = AppSession.getInstance(activity).shoppingCart
            if (cartContent == null || cartContent.size == 0) {
                // The discount is cleared in two places, Cart and the SDK's local copy, so a new
                // cart starts without a discount.
                Cart.clearDiscount()
                /**
                 * Setting cart discount to null in SDK
                 */
                SDKUtility.getInstance(activity).setLocalDiscount(null)
            }
        }

        override fun onComplete() {
        }

        override fun onNext(configModel: ConfigModel) {
            // The config value is not used; each emission only triggers the empty-cart check.
            clearEmptyCartDiscount(configModel)
        }
    }

    class ConfigObserver() : a_2<ConfigModel>() {
        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }

        private fun handleConfig(config: ConfigModel?) {
        }

        override fun onNext(configModel: ConfigModel) {
            this.handleConfig(configModel)
        }
    }

    /**
     * Same empty-cart discount reset as CartDiscountClearObserver; both need activity, so they
     * must run while the fragment is attached.
     */
    inner class  CartDiscountResetObserver(): a_2<ConfigModel>() {
        override fun onError(e: Throwable) {
        }

        private fun clearEmptyCartDiscount(config: ConfigModel?){
            val cartContent = AppSession.getInstance(activity).shoppingCart
            if (cartContent == null || cartContent.size == 0) {
                Cart.clearDiscount()
                SDKUtility.getInstance(activity).setLocalDiscount(null)
            }
        }

        override fun onComplete() {
        }

        override fun onNext(configModel: ConfigModel) {
            clearEmptyCartDiscount(configModel)
        }
    }
}
