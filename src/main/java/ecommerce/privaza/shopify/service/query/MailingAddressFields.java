/*
 * Selects twelve fields of a single mailing address, including formattedArea and provinceCode.
 * CustomerFields uses it for the default address.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public final class MailingAddressFields implements Storefront.MailingAddressQueryDefinition {

    @Override
    public void define(Storefront.MailingAddressQuery query) {
        query.address1().address2().city().company().country().firstName().formattedArea().lastName().province().phone().provinceCode().zip();

    }
}
