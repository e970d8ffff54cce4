package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.text.TextUtils;

import kotlin.Unit;

import com.shopify.a.a.d_2;
import com.shopify.a.a.e_2;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.h;
import com.shopify.buy3.i;
import com.shopify.buy3.q;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.MetafieldMapper;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.query.SubscriptionProductQuery;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Fetches a collection page by node id with optional sort, tag and filter settings; these settings
 * are stored on the instance and carry over to later calls.
 */
public final class CollectionSortedQuery {

    private final ClientFactory dispatcher;
    private final i graphClient;
    private final Context context;
    private final String shopDomain;
    /**
     * Default page size; once fetchCollectionWithPageSize sets it, the new value stays for every
     * later call.
     */
    private int pageSize = 6;
    private ArrayList<String> tags;
    private  int imageSize = 250;
    private boolean singleImageOnly;

    /**
     * Stays set after fetchCollectionWithFilters, so later plain sorted fetches reuse the same
     * filters.
     */
    private ArrayList<Storefront.ProductFilter> filters = null;

    public CollectionSortedQuery(ClientFactory dispatcher, i graphClient, Context context, String shopDomain, boolean singleImageOnly) {
        this.dispatcher = dispatcher;
        this.graphClient = graphClient;
        this.context = context;
        this.shopDomain = shopDomain;
        this.singleImageOnly = singleImageOnly;
    }

    public ServiceCallbacks.MarkerCallback fetchCollectionWithPageSize(String collectionHandle, ConfigModel configModel, String cursor, String sortKey, ArrayList<String> tags, int pageSize, ServiceCallbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> responseHandler) {
        this.pageSize = pageSize;
        return fetchCollectionWithTags(collectionHandle, configModel,cursor,sortKey,tags,responseHandler);
    }

    public ServiceCallbacks.MarkerCallback fetchCollectionWithTags(String collectionHandle,  ConfigModel configModel, String cursor, String sortKey, ArrayList<String> tags, ServiceCallbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> responseHandler) {

        this.tags = tags;
        return fetchCollectionSorted(collectionHandle, configModel,cursor,sortKey,responseHandler);
    }

    public ServiceCallbacks.MarkerCallback fetchCollectionWithFilters(ArrayList<Storefront.ProductFilter> filters, String collectionHandle, ConfigModel configModel, String cursor, String sortKey, ArrayList<String> tags, ServiceCallbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> responseHandler) {

        this.tags = tags;
        this.filters = filters;
        return fetchCollectionSorted(collectionHandle, configModel,cursor,sortKey,responseHandler);
    }

    public ServiceCallbacks.MarkerCallback fetchCollectionSorted(String collectionHandle, ConfigModel configModel, String cursor, String sortKey, ServiceCallbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> responseHandler) {
        // The handle argument is used as a numeric collection id here to form the node id; a real
        // handle would give a wrong id.
        e_2 graphId = new e_2(IDutility.getEndPointwithID("gid://shopify/Collection/",collectionHandle));

        Boolean reverse;
        Storefront.ProductCollectionSortKeys productCollectionSortKeys;

        // sortKey has the form KEY-ORDER; an ORDER of "DESC" reverses the sort
        if (!TextUtils.isEmpty(sortKey) && sortKey.contains( "-")) {
            String sortTypes[] = sortKey.split("-");
            productCollectionSortKeys = (sortTypes[0].equals( Storefront.ProductCollectionSortKeys.TITLE.toString())) ? Storefront.ProductCollectionSortKeys.TITLE :
                    (sortTypes[0].equals( Storefront.ProductCollectionSortKeys.PRICE.toString())) ? Storefront.ProductCollectionSortKeys.PRICE :
                            (sortTypes[0].equals( Storefront.ProductCollectionSortKeys.CREATED.toString())) ? Storefront.ProductCollectionSortKeys.CREATED :
                                    (sortTypes[0].equals( Storefront.ProductCollectionSortKeys.BEST_SELLING.toString())) ? Storefront.ProductCollectionSortKeys.BEST_SELLING :
                                            (sortTypes[0].equals( Storefront.ProductCollectionSortKeys.MANUAL.toString())) ? Storefront.ProductCollectionSortKeys.MANUAL :
                                                    Storefront.ProductCollectionSortKeys.TITLE;
            // A sortKey ending in "-" leaves nothing after the split, so sortTypes[1] throws
            // ArrayIndexOutOfBoundsException.
            reverse = sortTypes[1].equals("DESC") ? true : false;
        } else {
            productCollectionSortKeys = null;
            reverse = null;
        }
        // As in CollectionProductsQuery, this lowers the image count permanently once
        // singleImageOnly is set.
        if(singleImageOnly)
            imageSize = 1;
        Storefront.CollectionQueryDefinition insideCollection = new Storefront.CollectionQueryDefinition() {
            @Override
            public void define(Storefront.CollectionQuery q) {
                q.products(
                        (arguments) -> applySortArguments(cursor, productCollectionSortKeys, reverse, arguments),

                        (query1) -> addProductConnectionFields(configModel, query1)).handle().title().updatedAt();
                // Metafields are requested only for a non-empty identifier list in object1, with
                // the same unchecked ArrayList cast as for products.
                if(configModel.object1 != null)
                {
                    if (((ArrayList)configModel.object1).size() > 0) {
                        q.metafields((ArrayList)configModel.object1, (query1) -> addMetafieldKeys(query1));
                    }
                }
            }

            private void applySortArguments(String cursor, Storefront.ProductCollectionSortKeys productCollectionSortKeys, Boolean reverse, Storefront.CollectionQuery.ProductsArguments arguments) {
                // filters may be null when no filters were set; an empty cursor becomes null so
                // the first page is requested.
                arguments.filters(filters).first(pageSize).after(TextUtils.isEmpty(cursor) ? null : cursor).sortKey(productCollectionSortKeys).reverse(reverse);

            }

            private void addProductConnectionFields(ConfigModel configModel1, Storefront.ProductConnectionQuery product) {

                product
                        .pageInfo((query) -> requestPageInfo(query))
                        .edges((query) -> this.addProductEdgeFields(configModel1, query));
            }

            private void requestPageInfo(Storefront.PageInfoQuery query) {

                query.hasNextPage();

            }

            private void addProductEdgeFields(ConfigModel configModel1, Storefront.ProductEdgeQuery edgeQuery) {

                // A width of -1 is passed to getImageQuery, unlike the explicit widths used
                // elsewhere.
                edgeQuery.cursor().node(new SubscriptionProductQuery(ImageQueryGenerator.INSTANCE.getImageQuery(context, shopDomain,-1), imageSize, configModel1.object1 != null ? (ArrayList) configModel1.object1 : null, context));
            }

            private void addMetafieldKeys(com.shopify.buy3.Storefront.MetafieldQuery query) {
                query.key().value().namespace();
            }
        };
        Storefront.QueryRootQuery query = Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), rootQueryQuery -> addCollectionNodeQuery(graphId,insideCollection,rootQueryQuery));

        q call = graphClient.a(query);

        call.a(dispatcher.getHandler(), (response) -> deliverCollection(collectionHandle,responseHandler, response));

        return call::a;
    }

    private static void addCollectionNodeQuery(e_2 graphId, Storefront.CollectionQueryDefinition insideCollection, Storefront.QueryRootQuery rootQueryQuery) {
        rootQueryQuery.node(graphId,(nodeQuery) -> addCollectionDefinition(insideCollection,nodeQuery));
    }

    private static void addCollectionDefinition(Storefront.CollectionQueryDefinition insideCollection, Storefront.NodeQuery nodeQuery) {
        nodeQuery.onCollection(insideCollection);
    }

    private Unit deliverCollection(String collectionHandle , ServiceCallbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> responseHandler, h response) {
        if (response instanceof h.b_2) {
            h.b_2 successResponse = (h.b_2) response;

            if (!successResponse.a().c()) {
                Storefront.QueryRoot queryRoot = (Storefront.QueryRoot) successResponse.a().a();

                if (queryRoot != null && queryRoot.getNode() != null) {

                    // Assumes the node is a Collection; an id of another type would throw
                    // ClassCastException.
                    Storefront.Collection collection1 = (Storefront.Collection)queryRoot.getNode();
                    // Stays true when the products or their edges are missing, so the caller may
                    // request a further page.
                    Boolean hasNext = true;

                    String cursor = "";
                    ArrayList<ProductModel> list = new ArrayList<>();
                    if (collection1.getProducts() != null && collection1.getProducts().getEdges() != null) {
                        List<Storefront.ProductEdge> edgeList = collection1.getProducts().getEdges();
                        for(int i=0;i!=edgeList.size();i++) {
                            if (null != edgeList.get(i)) {
                                Storefront.Product product = edgeList.get(i).getNode();
                                ProductModel model = ModelMapper.toProductModel(this.context, product,shopDomain, this.tags ,singleImageOnly);
                                if (null != model) {
                                    // Each model keeps its own cursor so paging can resume from
                                    // any item, not only from the last one.
                                    model.setCursor(edgeList.get(i).getCursor());
                                    list.add(model);
                                }
                            }
                            if( i == edgeList.size() - 1) {
                                cursor = edgeList.get(i).getCursor();
                            }
                        }

                        hasNext = collection1.getProducts().getPageInfo().getHasNextPage();
                    }

                    ConfigModel model =  new ConfigModel();
                    model.object1 = collectionHandle;
                    if(collection1.getTitle() != null)
                        model.object2 = collection1.getTitle();


                    ArrayList<MetaFieldModel> metaFieldModels = MetafieldMapper.getInstance(context).toMetaFieldModels(collection1.getMetafields());
                    if(metaFieldModels != null && metaFieldModels.size() > 0)
                        model.object3 = metaFieldModels;

                    if(collection1.getHandle() != null)
                        model.object4 = collection1.getHandle();

                    // Unlike CollectionProductsQuery, an empty page is still delivered as a
                    // success with an empty list.
                    responseHandler.onResponse(list,cursor,hasNext,model);

                } else {

                    responseHandler.onError(new Throwable(""));
                }
            } else {

                List<d_2> graphErrors = successResponse.a().b();

                if (graphErrors != null && graphErrors.size() > 0) {

                    responseHandler.onError(new Throwable(graphErrors.get(0).a()));

                } else {

                    responseHandler.onError(null);

                }

            }

        } else {

            h.a_2 errorResponse = (h.a_2) response;

            responseHandler.onError(errorResponse.a());

        }

        return Unit.INSTANCE;
    }

}
