package ecommerce.privaza.shopify.cart;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.mapping.Preconditions;

import ecommerce.plobalapps.shopify.service.StorefrontObservables;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

/**
 * Fetches shop-level data with the fields chosen by the caller's ShopQueryDefinition.
 */
public final class StorefrontShopService {
    private final GraphClient graphClient;

    public StorefrontShopService(GraphClient graphClient) {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    public Single<Storefront.Shop> fetchShop(Storefront.ShopQueryDefinition query) {
        Preconditions.checkNotNull(query, "query == null");

        // Unlike the queries in StorefrontExecutor, this one carries no directive from
        // GetConfigHandlerNew.
        Storefront.QueryRootQuery queryQuery = Storefront.query(query1 -> applyShopQuery(query, query1));

        return StorefrontObservables.queryObservable(graphClient.a(queryQuery))
                .map(Storefront.QueryRoot::getShop)
                .observeOn(Schedulers.io());
    }

    private static void applyShopQuery(Storefront.ShopQueryDefinition query, Storefront.QueryRootQuery queryQuery) {
        queryQuery.shop(query);
    }
}
