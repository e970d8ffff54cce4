// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3): a mutation call. See GraphClient.
package com.shopify.buy3;

public interface MutationGraphCall extends GraphCall<Storefront.Mutation> {
}
