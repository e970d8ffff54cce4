/*
 * Lists the shop's online-store pages as a JSONArray for a ResponseCallback. fetchPages sends one
 * pages query that selects each page's body, summary, URL, title, handle and timestamps, and
 * enqueues it on the ClientFactory's handler. handlePagesResponse walks the returned edges and
 * asks the shared PlobalFunctions instance whether each handle is hidden. It turns every visible
 * page into a JSON object, then reports either the array or an error.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.Error;

import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.PlobalFunctions;

public final class PagesFetcher {
    private final ClientFactory repository;
    private final GraphClient client;
    private Context context;
    private PlobalFunctions pageFilter;

    public PagesFetcher(ClientFactory repository, Context context, GraphClient client) {
        this.repository = repository;
        this.client = client;
        this.context = context;
        // The page filter is fetched once per fetcher and consulted for every page in each
        // response.
        pageFilter = PlobalFunctions.getInstance(context);
    }

    private static void buildPagesQuery(Storefront.QueryRootQuery query) {
        // This is a single request with no cursor, so at most 250 pages come back.
        query.pages(PagesFetcher::setPageLimit, PagesFetcher::buildPageEdgesQuery);
    }

    public ServiceCallbacks.MarkerCallback fetchPages(ServiceCallbacks.ResponseCallback<JSONArray> callback) {
        Storefront.QueryRootQuery root = Storefront.query(query -> buildPagesQuery(query));
        QueryGraphCall call = client.queryGraph(root);
        call.enqueue(repository.getHandler(), result -> handlePagesResponse(callback, result));
        return call::cancel;
    }

    private static void buildPageEdgesQuery(Storefront.PageConnectionQuery q) {
        q.edges(PagesFetcher::buildPageNodeQuery);
    }

    private static void buildPageNodeQuery(Storefront.PageEdgeQuery q) {
        q.node(PagesFetcher::buildPageFieldsQuery);
    }

    private static void buildPageFieldsQuery(Storefront.PageQuery pq) {
        pq.body().onlineStoreUrl().updatedAt().bodySummary().createdAt()
                .title().handle();
    }

    private static void setPageLimit(Storefront.QueryRootQuery.PagesArguments pageArgs) {
        pageArgs.first(250);
    }

    /**
     * A transport failure passes its error through, and GraphQL errors give the first message, or
     * null when the list is empty. It returns Unit.INSTANCE for the Kotlin callback.
     */
    private Unit handlePagesResponse(ServiceCallbacks.ResponseCallback callback, GraphCallResult result) {
        if (result instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) result;
            if (!success.getResponse().getHasErrors()) {
                Storefront.QueryRoot response = (Storefront.QueryRoot) success.getResponse().getData();
                if (null != response.getPages()) {
                    JSONArray array = new JSONArray();
                    Storefront.PageConnection pageConnection = response.getPages();
                    for (int i = 0; i < pageConnection.getEdges().size(); i++) {
                        // Any exception while reading or storing one page's fields skips just that
                        // page, and the loop moves on to the next edge.
                        try {
                            // pages whose handle is configured as hidden are skipped
                            if (!pageFilter.isPageHidden(pageConnection.getEdges().get(i).getNode().getHandle())) {
                                JSONObject obj = new JSONObject();
                                obj.put("url", pageConnection.getEdges().get(i).getNode().getOnlineStoreUrl());
                                // body_html holds the page's body summary, while body holds the
                                // full body.
                                obj.put("body_html", pageConnection.getEdges().get(i).getNode().getBodySummary());
                                obj.put("body", pageConnection.getEdges().get(i).getNode().getBody());
                                obj.put("title", pageConnection.getEdges().get(i).getNode().getTitle());
                                obj.put("handle", pageConnection.getEdges().get(i).getNode().getHandle());
                                array.put(obj);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // An empty array, whether there were no pages or every page was hidden, is
                    // reported as onError(null) rather than as an empty list.
                    if (array.length() > 0) {
                        callback.onResponse(array);
                    } else {
                        callback.onError(null);
                    }
                } else {
                    // When the data has no pages connection, the caller gets an empty-message
                    // Throwable.
                    callback.onError(new Throwable(""));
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
