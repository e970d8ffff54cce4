/*
 * Starts from the checkout's webUrl and keeps its existing query, then adds payment=shop_pay. The
 * discount code is added only when a discount is present, marked valid and has a non-empty code.
 */
package ecommerce.plobalapps.shopify.common;

import android.net.Uri;
import android.text.TextUtils;

import ecommerce.privaza.shopify.service.model.CartDiscount;
import ecommerce.privaza.shopify.service.model.CheckoutModel;

/**
 * Builds the web checkout address that opens the checkout with Shop Pay chosen as the payment
 * method, carrying the applied discount code.
 */
public final class ShopPayUriBuilder {

    private ShopPayUriBuilder() {
    }

    /**
     * The checkout's web url with payment=shop_pay, plus discount=code when a valid discount with a
     * code is applied. The storefront key is not part of the address: the web url already
     * identifies the checkout.
     */
    public static Uri buildShopPayURI(CheckoutModel checkout, String storefrontKey, CartDiscount discount) {
        Uri.Builder builder = Uri.parse(checkout.webUrl).buildUpon().appendQueryParameter("payment", "shop_pay");
        // Example: when webUrl already carries key=a and a valid discount has code SAVE10, the
        // query becomes key=a&payment=shop_pay&discount=SAVE10. An invalid, code-less or null
        // discount leaves out the discount parameter.
        if (discount != null && discount.valid && !TextUtils.isEmpty(discount.code)) {
            builder.appendQueryParameter("discount", discount.code);
        }
        return builder.build();
    }
}
