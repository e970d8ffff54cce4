package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.cart.StorefrontShopService;
import ecommerce.privaza.shopify.mapping.ModelMapper;

import io.reactivex.Single;

import org.json.JSONArray;

/** Reads Shopify store policies and maps them into a JSON array. */
public final class ShopPolicies {
    private final StorefrontShopService api;

    public ShopPolicies(com.shopify.buy3.i client) {
        this.api = new StorefrontShopService(client);
    }

    public Single<JSONArray> fetchShopPolicies() {
        // Reads the shop name and all five policy fields in one query; the mapper turns them into
        // a JSON array.
        Storefront.ShopQueryDefinition query = ShopPolicies::addShopFields;
        return api.fetchShop(query).map(ModelMapper::toPolicyArray);
    }

    private static void addPrivacyFields(Storefront.ShopPolicyQuery query) {
        query.title().handle().body().url();
    }

    /**
     * The subscription policy uses the with-default query type, and it is the only one here that
     * requests id.
     */
    private static void addDefaultPolicyFields(Storefront.ShopPolicyWithDefaultQuery query) {
        query.body().handle().url().title().id();
    }

    private static void addShopFields(Storefront.ShopQuery query) {
        // Each policy slot is set up by a separate field helper; all of them except subscription
        // request title, handle, body and url, and subscription also requests id.
        query.name()
                .privacyPolicy(ShopPolicies::addSubscriptionFields)
                .subscriptionPolicy(ShopPolicies::addDefaultPolicyFields)
                .refundPolicy(ShopPolicies::addRefundFields)
                .termsOfService(ShopPolicies::addTermsFields)
                .shippingPolicy(ShopPolicies::addPrivacyFields);
    }

    private static void addTermsFields(Storefront.ShopPolicyQuery query) {
        query.url().handle().body().title();
    }

    private static void addRefundFields(Storefront.ShopPolicyQuery query) {
        query.title().handle().body().url();
    }

    private static void addSubscriptionFields(Storefront.ShopPolicyQuery query) {
        query.url().title().handle().body();
    }
}
