package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;

import kotlin.Unit;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.MetafieldMapper;
import ecommerce.privaza.shopify.service.query.ProductSummaryFields;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ProductModel;

/**
 * Loads one page of a collection's products by handle and reports the result through a callback
 * rather than a stream.
 */
public final class CollectionProducts {
    private final com.shopify.buy3.i client;
    private final Context context;
    private final ClientFactory productContext;
    private final String collectionId;
    private final boolean isFirstPage;
    private int pageSize;

    public CollectionProducts(com.shopify.buy3.i client, Context context, ClientFactory productContext, String collectionId, boolean isFirstPage, int pageSize) {
        this.client = client;
        this.context = context;
        this.productContext = productContext;
        this.collectionId = collectionId;
        this.isFirstPage = isFirstPage;
        this.pageSize = pageSize;
    }

    /**
     * A null or empty crop region falls back to "center". The returned marker cancels the call it
     * was given.
     */
    public ServiceCallbacks.MarkerCallback fetchProducts(String collectionHandle,String cropRegion, ServiceCallbacks.ResponseCallback<ArrayList<ProductModel>> callback) {

//      Generate cancellable request using client
        String imageCrop = cropRegion == null || cropRegion.isEmpty() ? "center" : cropRegion;
        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> addCollectionFields(collectionHandle, imageCrop, rootQuery));
        final com.shopify.buy3.q call = client.a(query);

//      Post request
        call.a(productContext.cachePolicy(), response ->handleResponse(callback,response));

//      Generate cancel handler
        return call::a;
    }

    /**
     * Every path calls the callback exactly once. Missing data, an empty collection or empty
     * product list reports an error with an empty message; GraphQL errors report only the first
     * message, or null when the list is empty.
     */
    private Unit handleResponse(ServiceCallbacks.ResponseCallback<ArrayList<ProductModel>> callback, com.shopify.buy3.h response) {
//      Get final data and send it to model
        if (response instanceof com.shopify.buy3.h.b_2) {
            com.shopify.buy3.h.b_2 success = (com.shopify.buy3.h.b_2) response;
            Storefront.QueryRoot response1;
            if (!success.a().c()) {
                response1 = (Storefront.QueryRoot) success.a().a();
                if (response1 != null) {
                    if (response1.getCollection() != null) {
                        if (response1.getCollection().getProducts() != null) {
                            ArrayList<ProductModel> products = new ArrayList<>();

                            MetafieldMapper mapper = MetafieldMapper.from(context);
                            products = mapper.mapProducts(response1.getCollection().getProducts());

                            if (products.isEmpty()) {
                                callback.onError(new Throwable(""));
                                return Unit.INSTANCE;
                            } else {
                                callback.onResponse(products);
                                return Unit.INSTANCE;
                            }
                        } else {
                            callback.onError(new Throwable(""));
                        }
                    } else {
                        callback.onError(new Throwable(""));
                    }
                } else {
                    callback.onError(new Throwable(""));
                }
            } else {
                // A response flagged with errors is never read for data, even if some data came
                // back.
                List errors = success.a().b();
                if (errors != null && errors.size() > 0) {
                    callback.onError(new Throwable(((com.shopify.a.a.d_2) errors.get(0)).a()));
                } else {
                    callback.onError(null);
                }
            }
        } else {
            // Any response that is not the success type is treated as the failure type and its
            // throwable is passed on.
            callback.onError(((com.shopify.buy3.h.a_2) response).a());
        }
        return Unit.INSTANCE;
    }

    /**
     * Creates params to fetch products from store as per page size
     */
    private void addProductsPagination(Storefront.CollectionQuery.ProductsArguments arguments) {
        // Only the first pageSize products are asked for; no cursor is sent, so this always reads
        // from the start of the collection.
        arguments.first(pageSize);
    }

    /**
     * Creates params to fetch collection
     */
    private static void addCollectionHandle(String handle, Storefront.QueryRootQuery.CollectionArguments arguments) {
            arguments.handle(handle);
    }

    /**
     * Creates params to query and adds product fields to be fetched from response
     */
    private void addCollectionFields(String collectionHandle,String cropRegion, Storefront.QueryRootQuery query) {

        query.collection(
                arguments -> addCollectionHandle(collectionHandle, arguments),
                shopFields -> addProductFields(cropRegion,shopFields));
    }

    /**
     * Adds pagination to fetch products page by page<br>
     * Adds more fields required to fetch product as per {@link ProductSummaryFields}<br>
     * Adds Picture and other information to fetch from store<br>
     * @param cropRegion was crop region of image
     */
    private void addProductFields(String cropRegion, Storefront.CollectionQuery query) {
        query.products(arguments -> addProductsPagination(arguments),
                shopFields -> addEdgeFields(cropRegion, shopFields));
    }

    /**
     * Adds fields to fetch from Edge section of API<br>
     * Add more fields if needed<br>
     * @param cropRegion was crop region of image
     */
    private void addEdgeFields(String cropRegion, Storefront.ProductConnectionQuery query) {

        // hasNextPage and each edge cursor are requested here, though this query takes only the
        // first page.
        query.pageInfo(Storefront.PageInfoQuery::hasNextPage).edges(edgeFields -> addNodeFields(cropRegion, edgeFields));
    }

    /**
    * Adds {@link ProductSummaryFields} to fetch from Node section of API<br>
    * Add more fields if needed<br>
    * @param cropRegion was crop region of image
     */
    private void addNodeFields(String cropRegion, Storefront.ProductEdgeQuery edgeFields) {
        edgeFields.cursor().node(new ProductSummaryFields(imageQuery(cropRegion)));
    }

    /**
     * Actual query to product image size and quality
     * @param cropRegion was crop region of image
     */
    private Storefront.ImageQueryDefinition imageQuery(String cropRegion) {
        return new Storefront.ImageQueryDefinition() {
            @Override
            public void define(Storefront.ImageQuery q) {
                PlobalFunctions.getInstance(context.getApplicationContext());
                // The collection image size dimension is used for both width and height, so the
                // requested bound is square.
                int screenWidth = (int) context.getResources().getDimension(AppResources.DimenIds.collectionImageSize);
                int screenHeight = (int) context.getResources().getDimension(AppResources.DimenIds.collectionImageSize);

                // With no image config the image is scaled 2x; with one, "square" and "vertical"
                // add a crop and other types only cap the size.
                if (AppConfig.clientInfo.getImageConfigModel()!=null) {
                    switch (AppConfig.clientInfo.getImageConfigModel().getImage_view_type()) {
                        case "square":
                        case "vertical":
                            q.id().url(arguments -> {
                                // cropRegion is upper-cased to match the GraphQL enum name, so
                                // "center" becomes CENTER.
                                arguments.transform(new Storefront.ImageTransformInput()
                                        .setMaxWidth(screenWidth)
                                        .setMaxHeight(screenHeight).setCrop(Storefront.CropRegion.fromGraphQl(cropRegion.toUpperCase())));
                            }).altText();
                            break;
                        default:
                            q.id().url(arguments -> {
                                arguments.transform(new Storefront.ImageTransformInput()
                                        .setMaxWidth(screenWidth)
                                        .setMaxHeight(screenHeight));
                            }).altText();
                            break;
                    }
                }else{
                    q.id().url(arguments -> {
                        arguments.transform(new Storefront.ImageTransformInput()
                                .setMaxWidth(screenWidth)
                                .setMaxHeight(screenHeight).setScale(2));
                    })
                            .altText();
                }
            }
        };
    }
}
