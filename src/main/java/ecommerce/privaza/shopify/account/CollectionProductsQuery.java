/*
 * Fetches one page of products from a collection chosen by handle through the Storefront GraphQL
 * client, and maps them into ProductModel objects for a four-value callback.
 * fetchCollectionProducts builds the query through a chain of small builders. The collection is
 * selected by handle, and its products are paged six at a time after an optional cursor. Each
 * product edge asks for its cursor and for a node from SubscriptionProductQuery, which gets an
 * image definition made here. The call is enqueued on the dispatcher's handler, and
 * deliverCollectionProducts reports either the mapped list, the last cursor, the has-next flag and
 * a ConfigModel with the collection title and id, or an error. The imageWidth and imageCount
 * fields are shared by the builders: imageCount is read when each edge's node query is made, and
 * imageWidth is written by the image definition and read by its URL helpers.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.text.TextUtils;

import kotlin.Unit;

import com.shopify.graphql.support.Error;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.query.SubscriptionProductQuery;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;

public final class CollectionProductsQuery {

    private final ClientFactory dispatcher;
    private final GraphClient graphClient;
    private final Context context;
    private final String shopDomain;
    /**
     * Pixel size for image transforms. The image definition sets it from a dimension resource and
     * may then override it from the image config; the URL argument helpers inside that definition
     * read it.
     */
    private int imageWidth;
    /**
     * Image count handed to SubscriptionProductQuery for each product: 250 by default, and 1 once
     * fetchCollectionProducts has run with singleImageOnly set.
     */
    private int imageCount = 250;
    /**
     * Also passed to ModelMapper, so the mapping step knows only one image was requested.
     */
    private boolean singleImageOnly;

    public CollectionProductsQuery(ClientFactory dispatcher, GraphClient graphClient, Context context, String shopDomain , boolean isSingle) {
        this.dispatcher = dispatcher;
        this.graphClient = graphClient;
        this.context = context;
        this.shopDomain = shopDomain;
        this.singleImageOnly = isSingle;
    }

    /**
     * Returns a marker whose call cancels the enqueued GraphQL call. configModel must not be null,
     * because addProductEdge reads object1 from it and passes it on as a list.
     */
    public ServiceCallbacks.MarkerCallback fetchCollectionProducts(String collectionHandle, ConfigModel configModel, String cursor , ServiceCallbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> responseHandler) {

        // This has to happen before the query is built, because addProductEdge reads imageCount
        // when it creates each product node query.
        if(singleImageOnly)
            imageCount = 1;
        Storefront.QueryRootQuery query =
                Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
                        rootQuery -> addCollectionField(collectionHandle, cursor, configModel, rootQuery));

        QueryGraphCall call = this.graphClient.queryGraph(query);

        // The result lambda runs on the dispatcher's handler. deliverCollectionProducts returns
        // Unit because the client's callback is a Kotlin function type.
        call.enqueue(this.dispatcher.getHandler(), (response) -> deliverCollectionProducts(responseHandler, response));

        return call::cancel;
    }

    private void addCollectionField(String collectionHandle, String cursor, ConfigModel configModel, Storefront.QueryRootQuery query) {

        query.collection(
                (arguments) -> applyCollectionHandle(collectionHandle, arguments),

                (query1) -> this.addCollectionProducts(cursor, configModel, query1)
        );

    }

    private static void applyCollectionHandle(String collectionHandle, Storefront.QueryRootQuery.CollectionArguments arguments) {

        arguments.handle(collectionHandle);

    }

    /**
     * Besides the products page, the collection's title and updatedAt are requested;
     * deliverCollectionProducts reads the title into the ConfigModel.
     */
    private void addCollectionProducts(String cursor, ConfigModel configModel, Storefront.CollectionQuery query) {

        query.products(
                arguments -> applyProductsPaging(cursor, arguments),


                (query1) -> addProductConnection(configModel, query1)
        ).title().updatedAt();

    }

    private static void applyProductsPaging(String cursor, Storefront.CollectionQuery.ProductsArguments arguments) {

        // Pages hold six products. An empty or null cursor is sent as null, so the first page
        // comes back; any other cursor starts the page after that product. For example, cursor ""
        // becomes after(null), which returns products one to six.
        arguments.first(6).after(TextUtils.isEmpty(cursor) ? null : cursor);

    }

    private void addProductConnection(ConfigModel configModel, Storefront.ProductConnectionQuery product) {

        // pageInfo asks only for hasNextPage, which becomes the third callback value.
        product
                .pageInfo((query) -> requestPageInfo(query))
                .edges((query) -> this.addProductEdge(configModel, query));

    }

    private static void requestPageInfo(Storefront.PageInfoQuery query) {

        query.hasNextPage();

    }

    private void addProductEdge(ConfigModel configModel, Storefront.ProductEdgeQuery query) {

        // The cursor is requested on each edge so that the last one can start the next page.
        // configModel.object1 is cast unchecked to ArrayList.
        query
                .cursor()
                .node(
                        new SubscriptionProductQuery(this.imageDefinition(), imageCount, configModel.object1 != null ? (ArrayList) configModel.object1 : null, this.context));

    }

    /**
     * Reports onResponse only for an error-free response that has a collection with products and
     * at least one mapped product; every other outcome goes to onError.
     */
    private Unit deliverCollectionProducts(ServiceCallbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> responseHandler, GraphCallResult response) {

        if (response instanceof GraphCallResult.Success) {

            GraphCallResult.Success successResponse = (GraphCallResult.Success) response;

            if (!successResponse.getResponse().getHasErrors()) {

                Storefront.QueryRoot queryRoot = (Storefront.QueryRoot) successResponse.getResponse().getData();

                // A missing collection, for example an unknown handle, or a missing products
                // connection is reported as an error with an empty message.
                if (queryRoot != null && queryRoot.getCollection() != null && queryRoot.getCollection().getProducts() != null) {

                    Storefront.Collection collection = queryRoot.getCollection();
                    // This is only a placeholder; pageInfo overwrites it after the loop.
                    Boolean hasNext = true;

                    String cursor = "";

                    ArrayList<ProductModel> list = new ArrayList<>();

                    List<Storefront.ProductEdge> edgeList = collection.getProducts().getEdges();
                    // Visits every edge by index. Null edges and products that the mapper returns
                    // as null are left out of the list, but the cursor is still taken from
                    // whichever edge is last by position.
                    for(int i=0;i!=edgeList.size();i++) {
                        if (null != edgeList.get(i)) {
                            Storefront.Product product = edgeList.get(i).getNode();
                            ProductModel model = ModelMapper.toProductModel(this.context, product,shopDomain, null,singleImageOnly);
                            if (null != model) {
                                list.add(model);
                            }
                        }
                        // Only the last edge's cursor is kept. With six edges it is the cursor at
                        // index 5, which a caller passes back as the next page's cursor.
                        if( i == edgeList.size() - 1) {
                            cursor = edgeList.get(i).getCursor();
                        }
                    }

                    hasNext = collection.getProducts().getPageInfo().getHasNextPage();

                    // A page with no mapped products is reported as an error, not as an empty
                    // success, even if pageInfo says more pages follow.
                    if(list.size() > 0)
                    {
                        ConfigModel model = new ConfigModel();

                        if(collection.getTitle() != null)
                            model.object2 = collection.getTitle();

                        if(collection.getId() != null)
                        {
                            String collectionID =  collection.getId().toString();
                            if(collectionID.contains("gid://shopify/Collection/"))
                                collectionID = collectionID.replace("gid://shopify/Collection/","");
                            model.object1 = collectionID;
                        }
                        responseHandler.onResponse(list,cursor,hasNext,model);
                    }
                    else {
                        responseHandler.onError(new Throwable(""));
                    }

                } else {

                    responseHandler.onError(new Throwable(""));

                }

            }
            else {

                // The response carries GraphQL errors: only the first message is forwarded, and if
                // the error list is null or empty, onError receives null.
                List<Error> graphErrors = successResponse.getResponse().getErrors();

                if (graphErrors != null && graphErrors.size() > 0) {

                    responseHandler.onError(new Throwable(graphErrors.get(0).message()));

                } else {

                    responseHandler.onError(null);

                }
            }

        } else {

            // Any result that is not Success is cast to Failure, and its error is passed through
            // unchanged.
            GraphCallResult.Failure errorResponse = (GraphCallResult.Failure) response;

            responseHandler.onError(errorResponse.getError());

        }

        return Unit.INSTANCE;
    }


    /**
     * Each call to define recomputes imageWidth from the dimension resource first, so an override
     * from an earlier call does not carry over.
     */
    private Storefront.ImageQueryDefinition imageDefinition() {

        return new Storefront.ImageQueryDefinition() {
            @Override
            public void define(Storefront.ImageQuery query) {

                // the image config, when present, overrides the default width and picks the crop
                CollectionProductsQuery.this.imageWidth = (int) CollectionProductsQuery.this.context.getResources().getDimension(AppResources.DimenIds.imageWidth);
                // With no image config, the request falls back to the same transform arguments as
                // the default branch below.
                if(AppConfig.clientInfo.getImageConfigModel() != null) {
                    ImageConfigModel model = AppConfig.clientInfo.getImageConfigModel();
                    // The square and vertical types halve half_width_px when it is positive; for
                    // example, 400 gives an imageWidth of 200. Any other view type keeps the
                    // resource width and uses cropSquare.
                    switch (model.getImage_view_type()) {
                        case "square":
                            if (model.getHalf_width_px() > 0)
                                CollectionProductsQuery.this.imageWidth = model.getHalf_width_px() / 2;
                            // An alignment of "fill" passes true as the first flag to
                            // imageTransformInput; any other alignment passes false. Both pass
                            // false as the second flag.
                            if (model.getImage_alignment_type().equals("fill")) {
                                query.id()
                                        .url((arguments) -> fitFillSquare(arguments))
                                        .altText();
                            } else {
                                query.id()
                                        .url((arguments) -> this.fitSquare(arguments))
                                        .altText();
                            }
                            break;
                        case "vertical":
                            if (model.getHalf_width_px() > 0)
                                CollectionProductsQuery.this.imageWidth = model.getHalf_width_px() / 2;
                            if (model.getImage_alignment_type().equals("fill")) {
                                query.id()
                                        .url((arguments) -> this.fillTall(arguments))
                                        .altText();
                            } else {
                                query.id()
                                        .url((arguments) -> this.fitTall(arguments))
                                        .altText();
                            }
                            break;
                        default:
                            query.id()
                                    .url((arguments) -> this.cropSquare(arguments))
                                    .altText();
                    }
                }
                else {
                    query.id()
                            .url((arguments) -> this.defaultUrl(arguments))
                            .altText();
                }

            }

            private void fitFillSquare(Storefront.ImageQuery.UrlArguments arguments) {

                // Square sizes pass imageWidth for both size arguments.
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(true,false, imageWidth, imageWidth));

            }

            private void fitSquare(Storefront.ImageQuery.UrlArguments arguments) {

                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false,false, imageWidth, imageWidth));

            }

            private void fillTall(Storefront.ImageQuery.UrlArguments arguments) {

                // The first size argument is 1.5 times imageWidth, truncated to an int. For
                // example, an imageWidth of 200 gives 300 and 200, and 133 gives 199 and 133.
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(true,false, (int)(imageWidth*1.5), imageWidth));

            }

            private void fitTall(Storefront.ImageQuery.UrlArguments arguments) {

                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false,false, (int)(imageWidth*1.5), imageWidth));

            }

            private void cropSquare(Storefront.ImageQuery.UrlArguments arguments) {

                // cropSquare and defaultUrl send identical arguments: false, true and imageWidth
                // for both sizes.
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false,true, imageWidth, imageWidth));

            }

            private void defaultUrl(Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false,true, imageWidth, imageWidth));

            }
        };
    }


}
