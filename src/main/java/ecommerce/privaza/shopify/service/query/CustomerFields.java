/*
 * Selects a customer's id, names, email, phone and tags, the default address through
 * MailingAddressFields, and up to 250 saved addresses through MailingAddressConnectionFields. No
 * page info is selected, so addresses beyond 250 are not returned.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public final class CustomerFields implements Storefront.CustomerQueryDefinition {
    @Override
    public void define(Storefront.CustomerQuery query) {
        query.id().firstName().lastName().email().phone().tags()
                .defaultAddress(new MailingAddressFields())
                .addresses(
                        args -> limitAddresses(args),
                        new MailingAddressConnectionFields());
    }

    private static void limitAddresses(Storefront.CustomerQuery.AddressesArguments args) {
        args.first(250);
    }
}
