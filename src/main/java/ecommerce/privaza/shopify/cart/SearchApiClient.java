/*
 * Loads one Shopify collection by numeric id as an RxJava Single, with its handle and first
 * products narrowed by caller-supplied filters. The query is built by small static builders nested
 * through lambdas: root query to collection by id, then handle and products, then filters. The
 * response root is mapped to its collection.
 */
package ecommerce.privaza.shopify.cart;

import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphClient;

import ecommerce.privaza.shopify.mapping.Preconditions;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.service.StorefrontObservables;

import com.shopify.graphql.support.ID;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

public class SearchApiClient{

    private final GraphClient graphClient;

    public SearchApiClient(GraphClient graphClient) {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    public Single<Storefront.Collection> fetchCollection(String cat_id, Storefront.FilterQueryDefinition filters) {
        // Only null is rejected here; an empty string still passes.
        Preconditions.checkNotNull(cat_id, "Category id can't be empty");

        String collectionId = "gid://shopify/Collection" + "/" + cat_id;
        collectionId = collectionId.trim();

        final ID id  = new ID(collectionId);

        Storefront.QueryRootQueryDefinition definition = query -> {
            addCollectionField(id, filters, query);
        };
        // The directive from the shared config singleton is attached to the root query, and
        // results are delivered on the io scheduler.
        return StorefrontObservables.queryObservable(graphClient.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),definition)))
                .map(Storefront.QueryRoot::getCollection)
                .observeOn(Schedulers.io());
    }

    private static void addCollectionField(ID id, Storefront.FilterQueryDefinition filters, Storefront.QueryRootQuery query) {
        query.collection(arguments -> setCollectionId(id, arguments), (collection -> addProductsField(filters, collection)));
    }
    private static void setCollectionId(ID id, Storefront.QueryRootQuery.CollectionArguments arguments) {
        arguments.id(id);
    }

    private static void addProductsField(Storefront.FilterQueryDefinition filters, Storefront.CollectionQuery collection) {
        // The handle is requested next to the products connection, so both arrive in one response.
        collection.handle().products(arguments -> limitProducts(arguments), (products -> addProductFilters(filters, products)));
    }

    // Only the first 10 products of the collection are requested
    private static void limitProducts(Storefront.CollectionQuery.ProductsArguments arguments) {
        arguments.first(10);
    }

    private static void addProductFilters(Storefront.FilterQueryDefinition filters, Storefront.ProductConnectionQuery products) {
        products.filters(filters);
    }
}
