/*
 * Loads a single storefront collection through the Shopify Storefront GraphQL client and hands it
 * back as a ConfigModel. It can look the collection up by id, using a node query on its global id,
 * or by handle, using the root collection field. Each public method builds its query from small
 * static helpers, enqueues it on the ClientFactory's handler, and returns a marker that cancels
 * the request. The matching response handler makes one onResponse or onError call. In both paths,
 * object1 holds the collection id, object3 the mapped metafields and object4 the handle.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.Error;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.MetafieldMapper;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.MetaFieldModel;

public final class CollectionFetcher {
    private final ClientFactory repository;
    private final GraphClient client;
    private final Context context;

    public CollectionFetcher(ClientFactory repository, GraphClient client, Context context) {
        this.repository = repository;
        this.client = client;
        this.context = context;
    }

    /**
     * Queries one collection by id. When config.object1 holds a non-empty list, that list chooses
     * which metafields are requested along with the handle; otherwise only the handle is selected.
     */
    public ServiceCallbacks.MarkerCallback fetchCollection(String collectionId, ConfigModel config, ServiceCallbacks.ResponseCallback<ConfigModel> callback) {
        // The collection global-id prefix and collectionId go through IDutility.getEndPointwithID,
        // and its result becomes the GraphQL ID that the node query looks up.
        ID id = new ID(IDutility.getEndPointwithID("gid://shopify/Collection/", collectionId));
        Storefront.CollectionQueryDefinition def = new Storefront.CollectionQueryDefinition() {
            @Override
            public void define(Storefront.CollectionQuery collectionQueryQuery) {
                // The handle is always selected, so object4 can be filled whenever the server
                // returns one.
                collectionQueryQuery.handle();
                if (null != config.object1) {
                    ArrayList<String> metaList = (ArrayList<String>) config.object1;
                    // With an empty list the metafields selection is left out, so the response
                    // carries no metafields to map.
                    if (metaList.size()>0) {
                        collectionQueryQuery
                                .metafields((ArrayList<Storefront.HasMetafieldsIdentifier>) config.object1, query ->
                                buildMetafieldQuery(query));
                    }
                }
            }

            // Each requested metafield comes back with its key, value and namespace.
            private void buildMetafieldQuery(Storefront.MetafieldQuery query) {
                query.key().value().namespace();
            }
        };
        // The query shape is root, then node(id), then onCollection(def): the node lookup yields a
        // generic node and the inline fragment applies the collection selection to it.
        Storefront.QueryRootQuery root = Storefront.query(query -> buildCollectionNodeQuery(id, def, query));
        QueryGraphCall call = client.queryGraph(root);
        // The caller's collectionId is passed through to the handler, so object1 reports the id
        // the caller asked with rather than the server's global id.
        call.enqueue(repository.getHandler(), result -> handleCollectionByIdResponse(collectionId, callback, result));
        // The marker is a method reference to call.cancel, so the caller can abort the request
        // later.
        return call::cancel;
    }

    private static void buildCollectionNodeQuery(ID id, Storefront.CollectionQueryDefinition def, Storefront.QueryRootQuery query) {
        query.node(id, query1 -> buildOnCollectionQuery(def, query1));
    }

    private static void buildOnCollectionQuery(Storefront.CollectionQueryDefinition def, Storefront.NodeQuery query1) {
        query1.onCollection(def);
    }

    /**
     * Failures go to onError with the transport error. GraphQL errors pass only the first message,
     * or null when the list is empty, and a missing node also yields onError(null). It returns
     * Unit.INSTANCE because the enqueue callback is a Kotlin function returning Unit.
     */
    private Unit handleCollectionByIdResponse(String id, ServiceCallbacks.ResponseCallback callback, GraphCallResult result) {
        if (result instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) result;
            if (!success.getResponse().getHasErrors()) {
                Storefront.QueryRoot response = (Storefront.QueryRoot) success.getResponse().getData();
                if (response != null && response.getNode() != null) {
                    // The cast relies on the node query having used onCollection with a collection
                    // id.
                    Storefront.Collection collection = (Storefront.Collection) response.getNode();
                    ConfigModel model = new ConfigModel();
                    model.object1 = id;

                    if (null != collection.getHandle()) {
                        model.object4 = collection.getHandle();
                    }

                    // object3 stays unset when the shared MetafieldMapper gives null or an empty
                    // list, so readers of the model must null-check it.
                    MetafieldMapper mapper = MetafieldMapper.getInstance(context);
                    ArrayList<MetaFieldModel> data = mapper.toMetaFieldModels(collection.getMetafields());
                    if (data != null && data.size() > 0) {
                        model.object3 = data;
                    }
                    callback.onResponse(model);
                } else {
                    callback.onError(null);
                }
            } else {
                List<Error> errors =  success.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    callback.onError(new Throwable(errors.get(0).message()));
                } else {
                    callback.onError(null);
                }
            }
        } else {
            callback.onError(((GraphCallResult.Failure) result).getError());
        }
        return Unit.INSTANCE;
    }

    /**
     * Follows the same flow as fetchCollection but looks the collection up by handle through the
     * root collection field, so no global id has to be built.
     */
    public ServiceCallbacks.MarkerCallback fetchCollectionByHandle(String handle, ConfigModel config, ServiceCallbacks.ResponseCallback<ConfigModel> callback) {
        Storefront.CollectionQueryDefinition def = new Storefront.CollectionQueryDefinition() {
            @Override
            public void define(Storefront.CollectionQuery collectionQueryQuery) {
                collectionQueryQuery.handle();
                if (null != config.object1) {
                    ArrayList<String> metaList = (ArrayList<String>) config.object1;
                    if (metaList.size()>0) {
                    }
                }
            }
        };

        Storefront.QueryRootQuery root = Storefront.query(query -> buildCollectionQuery(handle, def, query));
        QueryGraphCall call = client.queryGraph(root);
        call.enqueue(repository.getHandler(), result -> handleCollectionByHandleResponse(callback, result));
        return call::cancel;
    }

    private static void buildCollectionQuery(String handle, Storefront.CollectionQueryDefinition def, Storefront.QueryRootQuery query) {
        // The collection field takes its handle through the arguments callback and its selection
        // from def.
        query.collection(arguments -> setCollectionHandle(handle, arguments), def);
    }

    private static void setCollectionHandle(String handle, Storefront.QueryRootQuery.CollectionArguments arguments) {
        arguments.handle(handle);
    }

    /**
     * Uses the same error routing as the id path, but object1 here is derived from the returned
     * global id instead of coming from the caller.
     */
    private Unit handleCollectionByHandleResponse(ServiceCallbacks.ResponseCallback callback, GraphCallResult result) {
        if (result instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) result;
            if (!success.getResponse().getHasErrors()) {
                Storefront.QueryRoot response = (Storefront.QueryRoot) success.getResponse().getData();
                if (response != null && response.getCollection() != null) {
                    Storefront.Collection collection = response.getCollection();
                    ConfigModel model = new ConfigModel();
                    if (null != collection.getId()) {
                        String strId = collection.getId().toString();
                        if (strId.contains("gid://shopify/Collection/")) {
                            strId = strId.replace("gid://shopify/Collection/", "");
                        }
                        model.object1 = strId;
                    }

                    MetafieldMapper mapper = MetafieldMapper.getInstance(context);
                    ArrayList<MetaFieldModel> data = mapper.toMetaFieldModels(collection.getMetafields());
                    if (data != null && data.size() > 0) {
                        model.object3 = data;
                    }

                    if (null != collection.getHandle()) {
                        model.object4 = collection.getHandle();
                    }
                    callback.onResponse(model);
                } else {
                    callback.onError(null);
                }
            } else {
                List<Error> errors =  success.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    callback.onError(new Throwable(errors.get(0).message()));
                } else {
                    callback.onError(null);
                }
            }
        } else {
            callback.onError(((GraphCallResult.Failure) result).getError());
        }
        return Unit.INSTANCE;
    }
}
