// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3): a query call. See GraphClient.
package com.shopify.buy3;

public interface QueryGraphCall extends GraphCall<Storefront.QueryRoot> {
}
