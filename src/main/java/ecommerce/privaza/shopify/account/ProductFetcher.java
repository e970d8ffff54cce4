/*
 * Runs a Storefront product search and reports the ids of the products it maps. fetchProducts
 * builds a query for the first 10 matching products, with each node defined by
 * SubscriptionProductQuery and the configured metafield identifiers. It enqueues the call on the
 * client's callback executor and returns a marker that cancels it. handleResponse maps each
 * returned node through ModelMapper and passes the collected ids to the callback, or reports an
 * error for failed calls, GraphQL errors or empty results. imageSize starts at 250 and is lowered
 * to 1 by fetchProducts when full mapping is on, before the query is built.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.Error;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.query.SubscriptionProductQuery;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

public final class ProductFetcher {
  private final Context context;
  private final ClientFactory shopClient;
  private final GraphClient storefront;
  private final String imageHost;
  private boolean fullMapping;

  /**
   * Size handed to SubscriptionProductQuery for every node; once fetchProducts sets it to 1 it
   * stays 1 for this instance.
   */
  private int imageSize = 250;

  public ProductFetcher(ClientFactory shopClient, GraphClient storefront, Context context, String imageHost, boolean mapFullImages) {
    this.shopClient = shopClient;
    this.storefront = storefront;
    this.context = context;
    this.imageHost = imageHost;
    this.fullMapping = mapFullImages;
  }

  public ServiceCallbacks.MarkerCallback fetchProducts(String query, ConfigModel configCollectionIds, ServiceCallbacks.ResponseCallback<List<String>> cb) {
    if (fullMapping) {
      // Must happen before the query is built on the next line, so that addNodeQuery passes 1
      // rather than 250.
      imageSize = 1;
    }
    Storefront.QueryRootQuery request = Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), root -> addProductsQuery(query, configCollectionIds, root));
    QueryGraphCall call = storefront.queryGraph(request);
    call.enqueue(shopClient.getCallbackExecutor(), response -> handleResponse(cb, response));
    // The marker is a method reference to the enqueued call's cancel, so the caller can abort this
    // request.
    return call::cancel;
  }

  private void addProductsQuery(String queryString, ConfigModel configCollectionIds, Storefront.QueryRootQuery q) {
    q.products(
        args -> applyProductsArguments(queryString, args),
        connection -> addEdgesQuery(configCollectionIds, connection)
    );
  }

  /**
   * Only one page of at most 10 matching products is requested; queryString goes to the Storefront
   * search argument unchanged.
   */
  private static void applyProductsArguments(String queryString, Storefront.QueryRootQuery.ProductsArguments args) {
    args.first(10)
        .query(queryString);
  }

  private void addEdgesQuery(ConfigModel configCollectionIds, Storefront.ProductConnectionQuery connection) {
    connection.edges(edgeQuery -> addNodeQuery(configCollectionIds, edgeQuery));
  }

  private void addNodeQuery(ConfigModel configCollectionIds, Storefront.ProductEdgeQuery edge) {
    // object1 is cast unchecked to a list of metafield identifiers; any other type fails here with
    // ClassCastException while the query is being built.
    edge.cursor()
        .node(new SubscriptionProductQuery(ImageQueryGenerator.INSTANCE.getImageQuery(context, imageHost, -1), imageSize, configCollectionIds.object1 != null ? (ArrayList<Storefront.HasMetafieldsIdentifier>) configCollectionIds.object1 : null,context));
  }

  /**
   * Returns Unit so it can serve as the result lambda given to enqueue. Every path ends in exactly
   * one onResponse or onError call on the callback.
   */
  private Unit handleResponse(ServiceCallbacks.ResponseCallback<List<String>> callback, GraphCallResult<Storefront.QueryRoot> response) {
    if (response instanceof GraphCallResult.Success) {
      GraphCallResult.Success<Storefront.QueryRoot> success = (GraphCallResult.Success<Storefront.QueryRoot>) response;
      if (!success.getResponse().getHasErrors()) {
        Storefront.QueryRoot query = success.getResponse().getData();
        // Null data, null products, null edges and an empty edge list all end in the same
        // empty-message error below.
        if (query != null && query.getProducts() != null && query.getProducts().getEdges() != null && query.getProducts().getEdges().size() > 0) {
          List<String> productIds = new ArrayList<>();
          for (int i = 0; i < query.getProducts().getEdges().size(); i++) {
            // Null edges and models that ModelMapper maps to null are skipped: for 3 edges, one
            // null and one unmappable, the list holds 1 id.
            if (query.getProducts().getEdges().get(i) != null) {
              Storefront.Product p = query.getProducts().getEdges().get(i).getNode();
              ProductModel model = ModelMapper.toProductModel(context, p, imageHost, null, fullMapping);
              if (model != null) {
                productIds.add(model.getProduct_id());
              }
            }
          }
          // A list left empty, for example because every node mapped to null, is reported as an
          // error, not as an empty success.
          if (productIds.size() > 0)
            callback.onResponse(productIds);
          else
            callback.onError(new Throwable(""));
        } else {
          callback.onError(new Throwable(""));
        }
      } else {
        // Only the first GraphQL error's message is passed on; a null or empty error list gives
        // onError(null).
        List<Error> errors = success.getResponse().getErrors();
        if (errors != null && errors.size() > 0)
          callback.onError(new Throwable(errors.get(0).message()));
        else
          callback.onError(null);
      }
    } else {
      // Any result that is not a Success is cast to Failure, and its error is passed on unchanged.
      callback.onError(((GraphCallResult.Failure) response).getError());
    }
    return Unit.INSTANCE;
  }

}
