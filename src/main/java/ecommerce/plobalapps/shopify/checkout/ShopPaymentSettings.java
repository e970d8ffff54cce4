package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.cart.StorefrontShopService;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.plobalapps.shopify.service.model.ShopModel;

import io.reactivex.Single;

/** Reads the shop name and its payment settings. */
public final class ShopPaymentSettings {
    private final StorefrontShopService api;

    public ShopPaymentSettings(com.shopify.buy3.i client) {
        this.api = new StorefrontShopService(client);
    }

    /**
     * One shop query reads the name and payment settings; the mapper builds a ShopModel from them.
     */
    public Single<ShopModel> fetchPaymentSettings() {
        Storefront.ShopQueryDefinition query = ShopPaymentSettings::addPaymentSettingsField;
        return api.fetchShop(query).map(ModelMapper::toShopModel);
    }

    private static void addPaymentSettingsField(Storefront.ShopQuery query) {
        query.name().paymentSettings(ShopPaymentSettings::addPaymentSettingsFields);
    }

    private static void addPaymentSettingsFields(Storefront.PaymentSettingsQuery query) {
        // Country, currency, accepted card brands and the card vault URL are all requested in one
        // selection.
        query.countryCode().currencyCode().acceptedCardBrands().cardVaultUrl();
    }
}
