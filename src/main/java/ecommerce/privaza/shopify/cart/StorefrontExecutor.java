/*
 * Runs Storefront read queries for a product by handle, product search pages, product and variant
 * lookups by node ID, and product recommendations, each returned as an RxJava Single. The query
 * methods null-check arguments with Preconditions and build a QueryRootQuery carrying a directive
 * from GetConfigHandlerNew. They then wrap graphClient.queryGraph in
 * StorefrontObservables.queryObservable, map the QueryRoot to the wanted part and observe on the
 * io scheduler. Private static helpers fill in arguments and selections, using the caller's
 * definition as the shape of each product or variant. fetchProductNodes picks the shipping
 * directive when from is "checkout", and fetchByIds reuses it.
 */
package ecommerce.privaza.shopify.cart;

import android.text.TextUtils;

import com.shopify.graphql.support.ID;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.mapping.Preconditions;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;

import ecommerce.plobalapps.shopify.service.StorefrontObservables;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.List;

public final class StorefrontExecutor {
    /**
     * Set once in the constructor and never null there, because the constructor rejects null
     * through Preconditions.
     */
    private final GraphClient graphClient;

    public StorefrontExecutor(GraphClient graphClient) {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    /**
     * Looks a product up by its handle; the Single emits whatever getProduct() returns for that
     * handle, shaped by query.
     */
    public Single<Storefront.Product> fetchProduct(String handle,
                                                       final Storefront.ProductQueryDefinition query) {
        Preconditions.checkNotNull((Object) handle, "handle == null");
        // The directive is read from GetConfigHandlerNew on each call, so its current value
        // applies to every fetch.
        Storefront.QueryRootQuery queryRootQuery = Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), rootQuery -> applyProductQuery(handle, query, rootQuery));

        // observeOn(Schedulers.io()) moves only the consumers after it to the io scheduler; the
        // map before it runs wherever queryObservable emits.
        return StorefrontObservables.queryObservable(graphClient.queryGraph(queryRootQuery))
                .map(StorefrontExecutor::extractProduct)
                .observeOn(Schedulers.io());
    }

    private static void applyProductQuery(String handle, Storefront.ProductQueryDefinition query,
                                          Storefront.QueryRootQuery rootQuery) {
        // The argument lambda picks which product by handle, and the caller's definition picks
        // which of its fields are returned.
        rootQuery.product(args -> applyProductArguments(handle, args), query);
    }

    private static void applyProductArguments(String handle,
                                              Storefront.QueryRootQuery.ProductArguments args) {
        args.handle(handle);
    }

    private static Storefront.Product extractProduct(Storefront.QueryRoot queryRoot) throws Exception {
        return queryRoot.getProduct();
    }

    /**
     * Fetches one page of products matching queryString, with first as the page size and
     * afterCursor as the cursor to continue from.
     */
    public Single<Storefront.ProductConnection> searchProducts(String queryString,
                                                                   String afterCursor, final int first, final Storefront.ProductQueryDefinition productQuery) {
        Preconditions.checkNotNull((Object) queryString, "keyword == null");
        Preconditions.checkNotNull(productQuery, "query == null");

        Storefront.QueryRootQuery query = Storefront.query( GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
                rootQuery -> applyProductsQuery(first, queryString, afterCursor, productQuery, rootQuery));

        return StorefrontObservables.queryObservable(graphClient.queryGraph(query))
                .map(StorefrontExecutor::extractProducts)
                .observeOn(Schedulers.io());
    }


    private static void applyProductsQuery(int first, String query, String After, Storefront.ProductQueryDefinition productQuery, Storefront.QueryRootQuery rootQuery) {
        rootQuery.products(args -> applyProductsArguments(first, query, After, args),
                productConnection -> applyProductConnectionQuery(productQuery, productConnection));
    }


    private static void applyProductsArguments(int first, String query, String After, Storefront.QueryRootQuery.ProductsArguments args) {
        // TextUtils.isEmpty covers both null and empty, so either sends after(null) and the first
        // page is requested; a non-empty cursor such as "abc" is passed through.
        args.first(first).query(query).after(TextUtils.isEmpty(After) ? null : After);
    }


    private static void applyProductConnectionQuery(Storefront.ProductQueryDefinition productQuery, Storefront.ProductConnectionQuery productConnection) {
        // hasNextPage and each edge's cursor are selected alongside the nodes, which is what a
        // caller needs to request the following page.
        productConnection.pageInfo(pageInfo -> applyPageInfoQuery(pageInfo))
                .edges(productEdge -> applyProductEdgeQuery(productQuery, productEdge));
    }

    private static void applyPageInfoQuery(Storefront.PageInfoQuery pageInfoQuery) {
        pageInfoQuery.hasNextPage();
    }

    private static void applyProductEdgeQuery(Storefront.ProductQueryDefinition productQuery, Storefront.ProductEdgeQuery productEdge) {
        // Every edge carries its cursor; the last edge's cursor is the value to pass back as
        // afterCursor.
        productEdge.cursor().node(productQuery);
    }

    private static Storefront.ProductConnection extractProducts(Storefront.QueryRoot queryRoot) throws Exception {
        return queryRoot.getProducts();
    }

    /**
     * from must not be null, since equalsIgnoreCase is called on it without a check; productIds
     * and query are null-checked.
     */
    public Single<List<Storefront.Node>> fetchProductNodes(final List<ID> productIds,
                                                               final Storefront.ProductQueryDefinition query, String from) {

        Preconditions.checkNotNull((Object) productIds, "productIds == null");
        Preconditions.checkNotNull(query, "query == null");
        Storefront.QueryRootQuery queryRootQuery;


        // The match ignores case, so "Checkout" or "CHECKOUT" also takes the shipping directive;
        // any other value uses the default directive.
        if (from.equalsIgnoreCase("checkout"))
            queryRootQuery = Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirectiveForShipping(),
                    rootQuery -> applyShippingNodesQuery(productIds, query, rootQuery));
        else
            queryRootQuery = Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
                    rootQuery -> applyNodesQuery(productIds, query, rootQuery));

        // extractNodes returns the list as the server sent it; each entry is a Node whose product
        // fields come only from the onProduct selection.
        return StorefrontObservables.queryObservable(graphClient.queryGraph(queryRootQuery))
                .map(StorefrontExecutor::extractNodes)
                .observeOn(Schedulers.io());
    }

    /**
     * The same nodes query as fetchProductNodes, with the nodes typed as the products they are.
     */
    @SuppressWarnings("unchecked")
    public io.reactivex.Single<List<Storefront.Product>> fetchByIds(final List<com.shopify.graphql.support.ID> productIds,
                                                                    final Storefront.ProductQueryDefinition query, String from) {
        // The cast through List<?> changes only the static type of the list; its elements are not
        // checked.
        return fetchProductNodes(productIds, query, from).map(nodes -> (List<Storefront.Product>) (List<?>) nodes);
    }

    /**
     * Builds the same nodes selection as applyNodesQuery; the two paths differ only in which
     * directive fetchProductNodes attaches.
     */
    private static void applyShippingNodesQuery(List productIds,
                                                Storefront.ProductQueryDefinition query,
                                                Storefront.QueryRootQuery rootQuery) {
        rootQuery.nodes(productIds, node -> applyShippingProductNode(query, node));
    }

    private static void applyShippingProductNode(Storefront.ProductQueryDefinition query,
                                                 Storefront.NodeQuery productsArgs) {
        productsArgs.onProduct(query);
    }

    private static void applyNodesQuery(final List productIds,
                                        final Storefront.ProductQueryDefinition query,
                                        final Storefront.QueryRootQuery rootQuery) {

        rootQuery.nodes(productIds, node -> applyProductNode(query, node));
    }

    private static void applyProductNode(Storefront.ProductQueryDefinition query,
                                         Storefront.NodeQuery nodesArgs) {
        nodesArgs.onProduct(query);
    }


    private static List<Storefront.Node> extractNodes(Storefront.QueryRoot queryRoot) throws Exception {
        return queryRoot.getNodes();
    }


    /**
     * Takes one product ID and emits the products recommended for it, each shaped by query.
     */
    public Single<List<Storefront.Product>> fetchRecommendations(final ID productIds,
                                                                     final Storefront.ProductQueryDefinition query) {
        Preconditions.checkNotNull(productIds, "productIds == null");
        Preconditions.checkNotNull(query, "query == null");

        // productRecommendations takes the ID and the definition directly, so no argument helper
        // is needed here.
        Storefront.QueryRootQuery queryQuery = Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), rootQuery ->
                rootQuery.productRecommendations(productIds, query));

        return StorefrontObservables.queryObservable(graphClient.queryGraph(queryQuery))
                .map(StorefrontExecutor::extractRecommendations)
                .observeOn(Schedulers.io());
    }

    private static List<Storefront.Product> extractRecommendations(Storefront.QueryRoot queryRoot) throws Exception {
        return queryRoot.getProductRecommendations();
    }

    /**
     * Looks variants up by node ID; onProductVariant fills in fields only for nodes that are
     * product variants.
     */
    public Single<List<Storefront.Node>> fetchVariantNodes(final List<ID> variantId,
                                                               final Storefront.ProductVariantQueryDefinition query) {
        Preconditions.checkNotNull((Object) variantId, "variantId == null");
        Preconditions.checkNotNull(query, "query == null");

        Storefront.QueryRootQuery queryRootQuery = Storefront.query( GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
                rootQuery -> applyVariantNodesQuery(variantId, query, rootQuery)
        );

        return StorefrontObservables.queryObservable(graphClient.queryGraph(queryRootQuery))
                .map(StorefrontExecutor::extractVariantNodes)
                .observeOn(Schedulers.io());
    }

    private static void applyVariantNodesQuery(List variantIds, Storefront.ProductVariantQueryDefinition query, Storefront.QueryRootQuery rootQuery) {
        rootQuery.nodes(variantIds, args -> applyVariantNode(query, args));
    }

    private static void applyVariantNode(Storefront.ProductVariantQueryDefinition query, Storefront.NodeQuery args) {
        args.onProductVariant(query);
    }

    /**
     * Same extraction as extractNodes; the list holds Node values meant to be read as variants.
     */
    private static List<Storefront.Node> extractVariantNodes(Storefront.QueryRoot queryRoot) throws Exception {
        return queryRoot.getNodes();
    }
}
